/*
 * Sets up the app at start-up: it initialises push handling, publishes itself as INSTANCE, records
 * each created activity in AppUtil until it is destroyed, and requests the remote app config for
 * the current version. The config callback either stores the result through SPUtil or shows a
 * toast. Push payloads arrive through onReceivePushMessage, which turns their JSON into a jumpUri
 * extra and always opens WelcomeActivity to act on it.
 */
package com.bririlor.petbook

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.bririlor.core.base.BaseApplication
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.core.utils.AppUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.activity.WelcomeActivity
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.AppConfigEntity
import com.bririlor.petbook.jpush.IPushHandler
import com.bririlor.petbook.jpush.PushMsgManager
import com.bririlor.petbook.wxapi.util.SchemeTool

import org.json.JSONException
import org.json.JSONObject

class MyApplication : BaseApplication(), IPushHandler {
    companion object {
        /**
         * Volatile, so other threads reading INSTANCE see the value written in onCreate; it stays
         * null until onCreate runs.
         */
        @Volatile
        var INSTANCE: MyApplication? = null
    }

    override fun onCreate() {
        super.onCreate()

        PushMsgManager.INSTANCE.init(this)
        INSTANCE = this
        // Adding on create and removing on destroy keeps AppUtil's record limited to activities
        // that are still alive.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityResumed(activity: Activity?) {
            }

            override fun onActivityStarted(activity: Activity?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
                AppUtil.getInstance().removeActivity(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                AppUtil.getInstance().addActivity(activity)
            }

            override fun onActivityStopped(activity: Activity?) {
            }
        })
        // The version name gets a V prefix, so "1.2.0" is requested as "V1.2.0".
        loadAppConfig("V${AndroidUtil.getAppVersionName()}")
    }

    fun loadAppConfig(version: String) {
        NetUtil.getInstance().getResult(null, Api.getInstance().create(
                ApiService::class.java).appConfig(version), object : OnResultListener<AppConfigEntity>() {
            override fun onSuccess(result: AppConfigEntity?, code: Int, msg: String?) {
                // The result is saved under the APP_CONFIG key as received, even when it is null.
                SPUtil.saveObject("APP_CONFIG", result)
            }

            override fun onFail(result: AppConfigEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }

    override fun onReceivePushMessage(pushString: String) {
        // Malformed JSON leaves json null, and WelcomeActivity is still started, only without a
        // jumpUri extra.
        var json: JSONObject? = null
        try {
            json = JSONObject(pushString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        //跳转地址交给欢迎页处理
        val intent = Intent(getApplicationContext(), WelcomeActivity::class.java)

        if (json != null) {
            // Code 108 passes the url field through unchanged. optString returns an empty string
            // for a missing key, so in the other branches a push without skip_code still builds a
            // URI with an empty skip_code value.
            if (TextUtils.equals("108", json.optString("skip_code"))) {
                intent.putExtra("jumpUri", json.optString("url"))
            } else if (!TextUtils.isEmpty(json.optString("report_index"))) {
                intent.putExtra("jumpUri",
                        SchemeTool.MyScheme + "://?skip_code=" + json.optString("skip_code") + "&report_index=" + json.optString(
                                "report_index"))
            } else {
                intent.putExtra("jumpUri",
                        SchemeTool.MyScheme + "://?skip_code=" + json.optString("skip_code"))
            }
        }
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
