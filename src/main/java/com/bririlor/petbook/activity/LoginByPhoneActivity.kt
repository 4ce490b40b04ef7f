/*
 * Drives a phone-number login screen that lets a user log in with an SMS code or through WeChat
 * authorization, or move on to the password login screen. A code request runs getCode(), which
 * checks the number, calls getLoginCode and then starts a 60-second CounterLogin that keeps the
 * request button disabled. Submitting the number and code runs loginByCode(); the OK button is
 * enabled only while both fields hold non-blank text. The WeChat path sends an auth request and
 * receives the code later through onBaseEvent, which only stores it; onResume then sends it to
 * login(). Both login paths save the returned LoginEntity under "KEY_TOKEN" and set cookies before
 * choosing the next screen.
 */
package com.bririlor.petbook.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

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

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 手机验证码登录界面
 * **/
class LoginByPhoneActivity : FirstUseActivity() {

    /**
     * The countdown currently running, if any; getCode() replaces it on each successful request
     * and onDestroy() cancels it.
     */
    internal var counterLogin: CounterLogin? = null
    private var iwxapi: IWXAPI? = null

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_by_phone
    }

    override fun getPaddingView(): View? {
        return findViewById<LinearLayout>(R.id.paddingView)
    }

    override fun init() {

        setStatusBarColor(true)

        // The WeChat API object is taken from BaseApplication only when none is held yet;
        // loginWX() dereferences it with !!, so it depends on this assignment having produced a
        // value.
        if (iwxapi == null) {
            iwxapi = BaseApplication.iwxapi
        }

        val tvCode: TextView = findViewById(R.id.tvCode)
        // The code button starts enabled; only a successful code request disables it, and
        // CounterLogin.onFinish() enables it again.
        tvCode.isEnabled = true
        findViewById<TextView>(R.id.tvCode).setOnClickListener { getCode() }

        findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            // The agreement URL comes from the app config stored under "APP_CONFIG"; if that
            // object or its URL is missing or empty, tapping does nothing.
            val appConfigEntity: AppConfigEntity? =
                SPUtil.getObject("APP_CONFIG", AppConfigEntity::class.java)
            val url = appConfigEntity?.registerProtocolUrl
            if (!TextUtils.isEmpty(url)) {
                startActivity(
                    Intent(this, WebActivity::class.java).putExtra(WebActivity.URL, url)
                )
            }
        }


        findViewById<TextView>(R.id.tvLoginPwd).setOnClickListener {
            // PWD_REQUEST_CODE is also the request code for SetLoginPwdActivity.
            startActivityForResult(
                LoginByPwdActivity.makeIntent(it.context),
                PWD_REQUEST_CODE
            )
        }
        findViewById<TextView>(R.id.tvWeChat).setOnClickListener {
            loginWX()
        }

        findViewById<TextView>(R.id.tvOk).setOnClickListener {
            loginByCode()
        }

        // One watcher serves both fields, because its check reads both of them on every change.
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etCode).addTextChangedListener(textWatcher)
    }

    private fun loginByCode() {
        // Only leading and trailing blanks are removed here, while getCode() strips every space,
        // so a number typed with inner spaces can pass the code request but reach mobileLogin with
        // those spaces still in it.
        val phoneNo = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        val code = findViewById<EditText>(R.id.etCode).text.toString().trim()

        NetUtil.getInstance()!!.getResult(this, Api.getInstance()!!.create(
            ApiService::class.java
        ).mobileLogin("code", phoneNo, code, ""),
            object : OnResultListener<LoginEntity>() {
                override fun onSuccess(result: LoginEntity?, code: Int, msg: String?) {
                    // A successful response with a null body is ignored: no toast and no
                    // navigation.
                    result?.let {

                        // The token and cookies are stored before either branch runs, so the
                        // password-setup screen already has the new session.
                        SPUtil.saveObject("KEY_TOKEN", it)
                        CookieManagerUtil.setupCookie(this@LoginByPhoneActivity, it)

                        // A new user, or an account without a password, goes to password setup;
                        // only an existing user who has a password goes on to isFirstUse().
                        if (result.isNewUser || !result.isSetPsw) {
                            val intent = SetLoginPwdActivity.makeIntent(this@LoginByPhoneActivity)
                            startActivityForResult(intent, PWD_REQUEST_CODE)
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

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            val tvOk = findViewById<TextView>(R.id.tvOk)
            // The state is recomputed from both fields instead of from s, so editing either field
            // can enable or disable the button; for example, a phone of "  " with any code gives
            // false.
            tvOk.isEnabled =
                (!TextUtils.isEmpty(findViewById<EditText>(R.id.etPhone).text.toString().trim())
                        && !TextUtils.isEmpty(findViewById<EditText>(R.id.etCode).text.toString().trim()))
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun getCode() {
        // Every space is removed, so "138 0000 0000" is checked and sent as "13800000000".
        val phoneNo = findViewById<EditText>(R.id.etPhone).text.toString().replace(" ", "")

        // An invalid number produces a toast and no network request, and the button stays enabled.
        if (!StringUtil.isPhoneNum(phoneNo)) {
            ViewUtil.toast("请输入正确的手机号码")
            return
        }

        NetUtil.getInstance()!!.getResult(
            this, Api.getInstance()!!.create(
                ApiService::class.java
            ).getLoginCode(phoneNo),
            object : OnResultListener<Any>() {
                override fun onSuccess(result: Any?, code: Int, msg: String?) {
                    val tvCode = findViewById<TextView>(R.id.tvCode)
                    // The button is disabled only after the server accepts the request; onFail and
                    // onError leave it enabled so the user can retry at once.
                    tvCode.isEnabled = false
                    // Each successful request builds a new timer. A previous counterLogin is
                    // cancelled first, so only one timer ticks and re-enables the button.
                    counterLogin?.cancel()
                    // A 60000 ms timer with 1000 ms ticks gives a one-minute lockout whose label
                    // updates about once per second.
                    counterLogin = CounterLogin(60 * 1000, 1000)
                    counterLogin!!.start()

                }

                override fun onFail(result: Any?, code: Int, msg: String?) {
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常")
                }
            })
    }

    // Set by the WeChat auth callback via LoginEvent, consumed on resume
    var code = ""
    override fun onResume() {
        super.onResume()
        // code is cleared once sent, as a WeChat code is good for one login only.
        if (!TextUtils.isEmpty(code)) {
            login(code)
            code = ""
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBaseEvent(event: LoginEvent) {
        // Only the code is stored here; the login request waits until onResume, which runs when
        // the screen comes back to the foreground.
        code = event.code
    }

    override fun onDestroy() {
        // Cancelling first stops later ticks from writing to the views of a destroyed activity.
        counterLogin?.cancel()
        super.onDestroy()
    }

    fun login(code: String) {
        NetUtil.getInstance()!!.getResult(
            this@LoginByPhoneActivity,
            Api.getInstance()!!
                .create(ApiService::class.java).wxLogin(code),
            object : OnResultListener<LoginEntity>() {
                override fun onSuccess(result: LoginEntity?, code: Int, msg: String?) {
                    // A null body ends the WeChat path silently, as in loginByCode().
                    if (result == null) {
                        return
                    }
                    SPUtil.saveObject("KEY_TOKEN", result)
                    CookieManagerUtil.setupCookie(this@LoginByPhoneActivity, result)
                    // The alias is set here only; the SMS-code path does not call setAlias().
                    BaseApplication.INSTANCE?.setAlias()
                    // isBindMobile is compared with == true, so both false and null count as
                    // unbound and lead to PhoneLoginActivity.
                    if (result.isBindMobile == true) {
                        isFirstUse()
                    } else {
                        startActivity(
                            Intent(this@LoginByPhoneActivity, PhoneLoginActivity::class.java)
                        )
                        // This screen is finished after opening PhoneLoginActivity, so it is no
                        // longer on the back stack.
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


    private fun loginWX() {
        // If WeChat is not installed, only a toast is shown and no auth request is sent.
        if (!iwxapi!!.isWXAppInstalled) {
            ViewUtil.toast("请先安装微信")
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "test_login"
            // The result does not come back from this call; it arrives later as a LoginEvent
            // handled by onBaseEvent.
            iwxapi!!.sendReq(req)
        }
    }

    /**
     * This is an inner class so its callbacks can reach the activity's findViewById and update
     * tvCode directly.
     */
    inner class CounterLogin(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * At the end of the countdown the button is enabled again and its label returns to the
         * original prompt, replacing the last seconds value.
         */
        override fun onFinish() {
            val tvCode: TextView = findViewById(R.id.tvCode)
            tvCode.isEnabled = true
            findViewById<TextView>(R.id.tvCode).text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            // millisUntilFinished / 1000 truncates to whole seconds: a first tick at exactly 60 s
            // shows "60s", and at 9400 ms the label reads "09s".
            val seconds = millisUntilFinished / 1000
            val stringBuilder = StringBuilder("")
            if (seconds < 10) {
                stringBuilder.append("0")
            }
            stringBuilder.append(seconds.toString())
            findViewById<TextView>(R.id.tvCode).text = "${stringBuilder}s"
        }

    }

    companion object {
        /**
         * Other screens use this to open the phone login screen without extras.
         */
        fun makeIntent(context: Context) = Intent(context, LoginByPhoneActivity::class.java)
    }

}
