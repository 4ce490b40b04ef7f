/*
 * Settings screen offering feedback, password change, update check and logout, all routed through
 * one onClick. Feedback and password change just start other screens. The update check and logout
 * each send a request through NetUtil and branch on its success, fail or error callback. Logout
 * runs only after the user confirms in a TipsDialog. An available update is recorded in SPUtil
 * before UpdatedAppDialog is shown, and the APK download starts only from that dialog's update
 * callback.
 */
package com.bririlor.petbook.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.core.utils.CookieManagerUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.dialog.TipsDialog
import com.bririlor.petbook.dialog.UpdatedAppDialog
import com.bririlor.petbook.download.DownloadUtil
import com.bririlor.petbook.entity.AppVersionEntity
import com.bririlor.petbook.widget.SettingItemView

/*more setting
* 用户反馈、修改密码、检测更新、退出登录
* */
class MoreSettingActivity : BaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Builds a plain explicit intent with no extras, so other screens can open this one.
         */
        fun makeIntent(context: Context): Intent {
            val intent = Intent(context, MoreSettingActivity::class.java)
            return intent
        }
    }

    override fun getPaddingView(): View? {
        return findViewById(R.id.flTitle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_more_setting
    }

    override fun init() {
        setStatusBarColor(true)
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = "更多设置"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        findViewById<SettingItemView>(R.id.feedback).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.changePwd).setOnClickListener(this)
        findViewById<SettingItemView>(R.id.checkUpdate).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flLoginOut).setOnClickListener(this)
    }

    /**
     * Only the four views registered in init send clicks here. flLoginOut is the one that reaches
     * else, but any other id, including a null view, would also open the logout dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.feedback -> {//用户反馈
                // Records a click event before the feedback screen opens.
                UMCountUtil.instance()?.onClick("submiteditBill", "点击意见反馈")
                val intent = Intent(v!!.context, FeedbackActivity::class.java)
                startActivity(intent)

            }
            R.id.changePwd -> {
                // Uses ChangePwdActivity's own factory method instead of building the intent
                // inline.
                val intent: Intent = ChangePwdActivity.makeIntent(this@MoreSettingActivity)
                startActivity(intent)
            }
            R.id.checkUpdate -> {
                checkAppVersion()
            }
            else -> showLoginOutDialog()
        }
    }

    /**
     * loginOut is attached only to the confirm button. No action is set on cancel here, so
     * dismissing makes no request and keeps the session.
     */
    private fun showLoginOutDialog() {
        TipsDialog().apply {
            content = "确认退出当前登录账号吗？"
            cancel = "取 消"
            enter = "确认退出"
            onEnterListener = View.OnClickListener {
                loginOut()
            }
            show(supportFragmentManager, "loginOutDialog")
        }
    }

    /*登出*/
    private fun loginOut() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).loginOut()
                , object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                // Local credentials are cleared only after the server accepts the logout. On
                // failure or error the token and cookies are kept. The login screen starts a new
                // task, so this screen and the logged-in screens under it are closed.
                SPUtil.saveObject("KEY_TOKEN", null)
                CookieManagerUtil.clearCookie(this@MoreSettingActivity)
                startActivity(Intent(this@MoreSettingActivity, LoginByPhoneActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }

            // A logout the server rejects shows its message. The token and cookies stay in place,
            // so the user remains logged in.
            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                // The fixed prefix is followed by the raw error text, which may be null and is
                // then appended as text.
                ViewUtil.toast("网络异常:" + error)
            }
        })
    }

    /*检测新版本*/
    private fun checkAppVersion() {
        // The version name gets a "V" prefix, so a version name of 2.3.1 is sent as "V2.3.1"
        // together with the platform string "android".
        val version = "V" + AndroidUtil.getAppVersionName()
        NetUtil.getInstance().getResult(this,
                Api.getInstance().create(ApiService::class.java).checkAppVersion(version, "android"),
                object : OnResultListener<AppVersionEntity>() {
                    override fun onSuccess(result: AppVersionEntity?, code: Int, msg: String?) {
                        // A null result is treated the same as no update, so the user sees the
                        // up-to-date toast instead of a dialog.
                        if (result != null && result.isUpdate) {
                            showUpdatedDialog(result)
                        } else {
                            ViewUtil.toast("已经是最新版")
                        }
                    }

                    override fun onFail(result: AppVersionEntity?, code: Int, msg: String?) {
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast("网络异常:" + error)
                    }
                })
    }

    /*版本更新提示*/
    private fun showUpdatedDialog(entity:AppVersionEntity) {
        // The new version is saved before the dialog is shown, so it is stored even if the user
        // then dismisses the dialog without updating.
        SPUtil.setString("PRF_UPDATE_APP", entity.newVersion)
        UpdatedAppDialog().apply {
            // The entity's version, size, description and force flag are passed to the dialog
            // unchanged.
            setupDate(entity.newVersion, entity.size, entity.updateDescription, entity.forceUpdate
                    , object : UpdatedAppDialog.IUpdatedCallback{
                /*立即更新*/
                override fun onUpdate() {
                    // The download starts only when the user picks update in the dialog, using the
                    // APK URL from the same server response.
                    DownloadUtil.downloadApk(this@MoreSettingActivity, entity.apkUrl, "mcjz")
                }

            })
            show(supportFragmentManager, "updatedAppDialog")
        }
    }
}
