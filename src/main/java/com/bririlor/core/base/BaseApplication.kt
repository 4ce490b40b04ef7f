/*
 * Application that sets up the crash, push, WeChat and analytics SDKs on creation and keeps itself
 * and the WeChat API in static fields. setAlias reads the stored user id and registers it as the
 * JPush alias through a main-thread Handler. A timeout result schedules another attempt 60 seconds
 * later.
 */
package com.bririlor.core.base

import android.os.Handler
import android.os.Message
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.hjq.toast.ToastUtils
import com.mcxiaoke.packer.helper.PackerNg
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.bririlor.core.net.entity.LoginEntity
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.SPUtil

open class BaseApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        init()
    }

    /**
     * 初始化 三方
     */
    fun init() {
        // Assigned first, before any SDK setup.
        INSTANCE = this
        ToastUtils.init(this)
        //Bugly三方主动上测
        CrashReport.initCrashReport(this, Constants.BUGLY_ID, false)
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        iwxapi = WXAPIFactory.createWXAPI(applicationContext, Constants.WX_APP_ID)
        iwxapi?.registerApp(Constants.WX_APP_ID)
        // The channel falls back to "petbook" when PackerNg finds none; it is read twice.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                if (TextUtils.isEmpty(PackerNg.getChannel(this))) "petbook" else PackerNg.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMCountUtil.init(this)
    }

    private val MSG_SET_ALIAS = 1005
    /**
     * Handler() binds to the looper of the thread that builds the application, which is the main
     * thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_SET_ALIAS -> {
                    // mAliasCallback is declared after mHandler, but it is only read when a
                    // message runs, after construction has finished.
                    Log.d(TAG, "Set alias in handler.")
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(applicationContext,
                            msg.obj as String,
                            null,
                            mAliasCallback)
                }
                else -> Log.i(TAG, "Unhandled msg - " + msg.what)
            }
        }
    }

    private val mAliasCallback = TagAliasCallback { code, alias, tags ->
        when (code) {
            0 ->
                Log.i(TAG, "Set tag and alias success")
            // 6002 is treated as a timeout, and the same alias is resent after 60 s (1000 * 60 =
            // 60000 ms). This repeats for as long as this code keeps coming back.
            6002 -> {
                Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.")
                // Delay 60 秒来调用 Handler 设置别名
                setAliasDelayed(alias)
            }
            else ->
                Log.e(TAG, "Failed with errorCode = $code")
        }
    }

    fun setAlias() {
        // No stored login, or a blank user id, means no alias is set.
        var userid = SPUtil.getObject("KEY_TOKEN", LoginEntity::class.java)?.userid ?: ""
        if (TextUtils.isEmpty(userid)) {
            return
        }
        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(
                mHandler.obtainMessage(MSG_SET_ALIAS, userid))
    }

    private fun setAliasDelayed(alias: String) {
        // 调用 Handler 来异步设置别名
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), (1000 * 60).toLong())
    }

    companion object {
        const val TAG = "BaseApplication"
        /**
         * Volatile, so other threads see the assignment made in init.
         */
        @Volatile
        var INSTANCE: BaseApplication? = null
        /**
         * Null until init creates and registers it.
         */
        var iwxapi: IWXAPI? = null
    }
}
