/*
 * Binds a phone number to the logged-in account in two steps. The code button requests an SMS code
 * for the entered number, and the confirm button sends the number and code to bindMobile. A
 * successful code request disables the code button and starts a CounterLogin countdown, which
 * shows the remaining seconds and re-enables the button when it ends. A successful bind flags the
 * stored login entity as mobile-bound, sets up cookies, calls setAlias on the application and then
 * hands control to isFirstUse from FirstUseActivity. onDestroy cancels the countdown so that it
 * stops updating views after the screen is gone.
 */
package com.bririlor.petbook.activity

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bririlor.core.base.BaseApplication
import com.bririlor.core.net.entity.BaseEntity
import com.bririlor.core.net.entity.LoginEntity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.um.UMCountUtil
import com.bririlor.core.utils.CookieManagerUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.StringUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener

class PhoneLoginActivity : FirstUseActivity() {
    /**
     * Null until the first successful code request. getCode reads it to cancel an earlier timer,
     * and onDestroy reads it to stop the running one.
     */
    internal var counterLogin: CounterLogin? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login_phone
    }

    override fun getPaddingView(): View? {
        return findViewById<LinearLayout>(R.id.paddingView)
    }

    override fun init() {
        setStatusBarColor(true)
        // The code button starts enabled; only a running countdown keeps it disabled.
        findViewById<TextView>(R.id.tvCode).isEnabled = true
        findViewById<TextView>(R.id.tvCode).setOnClickListener(View.OnClickListener {
            UMCountUtil.instance()?.onClick("bindVerifyCode", "获取绑号验证码")
            this@PhoneLoginActivity.getCode()
        })

        // Confirm is wired through ViewUtil.NoDoubleClickListener, while the code button above
        // uses a plain click listener.
        findViewById<TextView>(R.id.tvEnter).setOnClickListener(object : ViewUtil.NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View?) {
                UMCountUtil.instance()?.onClick("bindPhoneNum", "确认绑定手机号")
                login()
            }
        })
    }

    fun getCode() {
        var phone = findViewById<EditText>(R.id.etPhone).text.toString()
        // Spaces are stripped before validation, so "138 0000 0000" is checked and sent as
        // "13800000000".
        phone = phone.replace(" ", "")
        if (TextUtils.isEmpty(phone)) {
            ViewUtil.toast("请输入手机号码")
            return
        }
        if (!StringUtil.isPhoneNum(phone)) {
            ViewUtil.toast("请输入正确的手机号码")
            return
        }
        // The code button stays enabled until the server answers; only onSuccess disables it.
        NetUtil.getInstance().getResult(this,
                Api.getInstance().create(ApiService::class.java).smsCode(phone),
                object : OnResultListener<Any>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        findViewById<TextView>(R.id.tvCode).isEnabled = false
                        // A new 60-second timer with 1-second ticks replaces the field on each
                        // success. Any earlier timer is cancelled first, so only one runs.
                        counterLogin?.cancel()
                        counterLogin = CounterLogin((60 * 1000).toLong(), 1000)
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

    fun login() {
        // Both inputs are stripped of spaces as in getCode. The SMS code is only checked for being
        // non-empty, and its format is left to the server.
        val phone = findViewById<EditText>(R.id.etPhone).text.toString().replace(" ", "")
        val smsCode = findViewById<EditText>(R.id.etCode).text.toString().replace(" ", "")
        if (TextUtils.isEmpty(phone)) {
            ViewUtil.toast("请输入手机号码")
            return
        }
        if (!StringUtil.isPhoneNum(phone)) {
            ViewUtil.toast("请输入正确的手机号码")
            return
        }
        if (TextUtils.isEmpty(smsCode)) {
            ViewUtil.toast("请输入验证码")
            return
        }

        NetUtil.getInstance().getResult(this,
                Api.getInstance().create(ApiService::class.java).bindMobile(phone, smsCode),
                object : OnResultListener<PhoneLoginBean>() {
                    override fun onSuccess(result: PhoneLoginBean?, code: Int, msg: String?) {
                        // The LoginEntity saved under "KEY_TOKEN" is read, flagged isBindMobile
                        // and written back. If nothing is stored, the safe call leaves loginEntity
                        // null, and that null is what saveObject and setupCookie receive.
                        val loginEntity = SPUtil.getObject("KEY_TOKEN", LoginEntity::class.java)?.apply {
                            this.isBindMobile = true
                        }
                        SPUtil.saveObject("KEY_TOKEN", loginEntity)
                        CookieManagerUtil.setupCookie(this@PhoneLoginActivity, loginEntity)
                        BaseApplication.INSTANCE?.setAlias()
                        // Runs only after the stored entity, cookies and alias have been updated.
                        isFirstUse()
                    }

                    override fun onFail(result: PhoneLoginBean?, code: Int, msg: String?) {
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast("网络异常")
                    }
                })
    }

    /**
     * The back press is consumed without calling super, so the back key does not leave this
     * screen.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from calling findViewById on a destroyed activity.
        counterLogin?.cancel()
        super.onDestroy()
    }

    /**
     * An inner class, so its callbacks can reach the activity's views through findViewById.
     */
    internal inner class CounterLogin(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Restores the button label ("获取验证码") and lets the user request a new code.
         */
        override fun onFinish() {
            findViewById<TextView>(R.id.tvCode).isEnabled = true
            findViewById<TextView>(R.id.tvCode).text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds left: a first tick at exactly 60000 ms shows "60s", at 59999 ms "59s".
            val seconds = millisUntilFinished / 1000
            val builder = StringBuilder()
            builder.append("")
            // Pads single digits: 9 seconds shows "09s", 10 seconds shows "10s".
            if (seconds < 10) {
                builder.append("0")
            }
            builder.append(seconds.toString())
            findViewById<TextView>(R.id.tvCode).text = builder.toString() + "s"
        }
    }

    /**
     * Response type for bindMobile; this file never reads its isMiniProgramUser flag.
     */
    data class PhoneLoginBean(
        var isMiniProgramUser: Boolean
    ) : BaseEntity()
}
