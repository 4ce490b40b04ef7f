/*
 * Logs a user in by phone and password, or through WeChat authorization, and stores the returned
 * session. The password path goes from the text fields through mobileLogin to
 * ApiService.mobileLogin via NetUtil. The WeChat path starts in loginWX; a LoginEvent later fills
 * code, and onResume passes it to login. Both success paths save the LoginEntity under
 * "KEY_TOKEN", set up cookies and call setAlias before choosing the next screen. init must run
 * first, because it loads iwxapi and attaches every listener.
 */
package com.bririlor.petbook.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.bririlor.core.base.BaseApplication
import com.bririlor.core.net.entity.LoginEntity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.CookieManagerUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.StringUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.AppConfigEntity
import com.bririlor.petbook.eventbus.LoginEvent

import kotlinx.android.synthetic.main.activity_login_by_pwd.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginByPwdActivity : FirstUseActivity() {
    /**
     * Shared by etPhone and etCode, so an edit in either field rechecks both. tvOk is enabled only
     * when both trimmed values are non-empty: a phone of "13800000000" with a field of only spaces
     * leaves it disabled.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            tvOk.isEnabled = !TextUtils.isEmpty(etPhone.text.toString().trim()) && !TextUtils.isEmpty(etCode.text.toString().trim())
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    /**
     * Filled from BaseApplication in init. loginWX dereferences it with !!, so it must be non-null
     * by then.
     */
    private var iwxapi: IWXAPI? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_login_by_pwd
    }

    override fun getPaddingView(): View? {
        return paddingView
    }

    /**
     * Wires every click and text listener. ivBack and tvLoginCode both just finish this screen.
     */
    override fun init() {
        setStatusBarColor(true)
        if (iwxapi == null) {
            iwxapi = BaseApplication.iwxapi
        }
        tvAgreement.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The agreement link comes from an AppConfigEntity cached under "APP_CONFIG". If
                // that object is missing or its URL is empty, the click does nothing.
                var config: AppConfigEntity? = SPUtil.getObject("APP_CONFIG", AppConfigEntity::class.java)
                var url = if (config != null)  config.registerProtocolUrl else null
                if (!TextUtils.isEmpty(url))
                    startActivity(Intent(this@LoginByPwdActivity, WebActivity::class.java).putExtra(WebActivity.URL, url))
            }
        })
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tvLoginCode.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tvWeChat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loginWX()
            }
        })
        tvOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mobileLogin()
            }
        })
        etPhone.addTextChangedListener(textWatcher)
        etCode.addTextChangedListener(textWatcher)
        // Password reset needs a valid phone number already typed in. That number goes to
        // VerifyPhoneActivity along with the "tag_login" tag.
        tvForget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phone = etPhone.text.toString().trim()
                if (StringUtil.isPhoneNum(phone)) {
                    var intent = VerifyPhoneActivity.makeIntent(this@LoginByPwdActivity, "tag_login", phone)
                    startActivity(intent)
                } else {
                    ViewUtil.toast("请输入正确手机号")
                }
            }
        })
    }

    /**
     * Only the phone format is checked here. The other field is merely non-empty, which the
     * watcher enforces by keeping tvOk disabled. Its trimmed text is sent as the last argument,
     * after the "password" login type and an empty third argument.
     */
    private fun mobileLogin() {
        val phone = etPhone.text.toString().trim()
        val code = etCode.text.toString().trim()
        if (!StringUtil.isPhoneNum(phone)) {
            ViewUtil.toast("请输入正确的手机号码")
            return
        }
        NetUtil.getInstance().getResult(this,
            Api.getInstance().create(ApiService::class.java)
                .mobileLogin("password", phone, "", code),
            object : OnResultListener<LoginEntity?>() {
                override fun onSuccess(result: LoginEntity?, code: Int, msg: String?) {
                    // A success callback with a null entity changes nothing: no result, no token,
                    // and the screen stays open.
                    result?.let {
                        setResult(Activity.RESULT_OK)
                        SPUtil.saveObject("KEY_TOKEN", it)
                        CookieManagerUtil.setupCookie(this@LoginByPwdActivity, it)
                        BaseApplication.INSTANCE?.setAlias()
                        // A new user or one without a password is sent to set one first, with
                        // request code PWD_REQUEST_CODE. RESULT_OK is already set, so a caller
                        // sees success even if that step is abandoned.
                        if (it.isNewUser || !it.isSetPsw) {
                            startActivityForResult(SetLoginPwdActivity.makeIntent(this@LoginByPwdActivity), PWD_REQUEST_CODE)
                        } else {
                            isFirstUse()
                        }

                    }
                }

                override fun onFail(result: LoginEntity?, code: Int, msg: String?) {
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常")
                }
            })
    }

    /**
     * A WeChat authorization code waiting to be exchanged. An empty string means nothing is
     * pending.
     */
    var code = ""
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBaseEvent(event: LoginEvent) {
        code = event.code
    }

    override fun onResume() {
        super.onResume()
        // code is set from a LoginEvent delivered on the main thread while the WeChat app has
        // focus, so the exchange runs when this screen is resumed again. It is cleared once sent,
        // as a WeChat code is good for one login only.
        if (!TextUtils.isEmpty(code)) {
            login(code)
            code = ""
        }
    }


    /**
     * Exchanges a WeChat code for a session. Unlike mobileLogin, this path saves the result and
     * sets the cookie even when the entity is null.
     */
    fun login(code: String) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).wxLogin(code), object : OnResultListener<LoginEntity?>() {
            override fun onSuccess(result: LoginEntity?, code: Int, msg: String?) {
                //成功保存用户缓存
                SPUtil.saveObject("KEY_TOKEN", result)
                CookieManagerUtil.setupCookie(this@LoginByPwdActivity, result)
                BaseApplication.INSTANCE?.setAlias()
                // A null result or an unbound account counts as "not bound". In that case the user
                // goes to PhoneLoginActivity and this screen finishes, so the caller gets no
                // RESULT_OK from here.
                if (result?.isBindMobile ?: false) {
                    isFirstUse()
                } else {
                    startActivity(Intent(this@LoginByPwdActivity, PhoneLoginActivity::class.java))
                    finish()
                }
            }

            override fun onFail(result: LoginEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }

    /**
     * Shows a toast if WeChat is not installed. Otherwise it asks for the "snsapi_userinfo" scope.
     * The reply is not handled here; it comes back later as a LoginEvent.
     */
    private fun loginWX() {
        if (!iwxapi!!.isWXAppInstalled) {
            ViewUtil.toast("请先安装微信")
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "test_login" // 用于保持请求和回调的状态，授权请求后原样带回给第三方。
            iwxapi!!.sendReq(req)
        }
    }

    companion object {
        /**
         * Builds an Intent for this screen with no extras, since everything it needs is read from
         * its own fields and cached settings.
         */
        fun makeIntent(context: Context): Intent {
            return Intent(context, LoginByPwdActivity::class.java)
        }
    }
}
