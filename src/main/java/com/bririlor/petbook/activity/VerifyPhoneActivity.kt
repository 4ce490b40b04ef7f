/*
 * Runs a code-verification step before a password is set. In change mode it shows the stored
 * user's number and asks the server for a code with no phone argument. Otherwise it uses the phone
 * passed in the intent. Either request starts at launch and can be repeated from tvCode, which
 * each success locks behind a 60-second CounterLogin. The Next button is enabled only while the
 * code field holds non-blank text; it validates the code, then opens SetLoginPwdActivity for
 * result and closes this screen when that returns RESULT_OK.
 */
package com.bririlor.petbook.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.StringUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.User

class VerifyPhoneActivity : BaseActivity() {
    companion object {
        const val TAG_PHONE = "tag_phone"
        const val TAG_CHANGE = "tag_change"
        const val TAG_LOGIN = "tag_login"
        const val TAG_FLAG = "tag_flag"
        const val TAG_REQUEST_CODE = 4096
        /**
         * Packs the flag that chooses the flow and the phone number; phone defaults to empty,
         * which for any flag other than TAG_CHANGE makes init stop early.
         */
        fun makeIntent(context: Context, flag: String, phone: String = ""): Intent {
            val intent = Intent(context, VerifyPhoneActivity::class.java)
            intent.putExtra(TAG_FLAG, flag)
            intent.putExtra(TAG_PHONE, phone)
            return intent
        }
    }

    /**
     * Holds the one live countdown; it is replaced after each successful code request and
     * cancelled in onDestroy.
     */
    internal var counterLogin: CounterLogin? = null
    private var phone: String? = null // 手机号
    /**
     * Starts as TAG_LOGIN but init overwrites it with the intent's flag; any value other than
     * TAG_CHANGE is handled as the reset flow.
     */
    private var flagType = TAG_LOGIN // 跳转来自于
    override fun getLayoutId(): Int {
        return R.layout.activity_vertify_phone
    }

    override fun getPaddingView(): View? {
        return findViewById<LinearLayout>(R.id.paddingView)
    }

    override fun init() {
        setStatusBarColor(true)
        flagType = intent.getStringExtra(TAG_FLAG)
        phone = intent.getStringExtra(TAG_PHONE)
        // Both branches request a code as soon as the screen opens: the change flow displays the
        // stored user's number, the other flow displays and sends the intent's phone.
        if (TextUtils.equals(TAG_CHANGE, flagType)) {
            val user = SPUtil.getObject("KEY_USER", User::class.java)
            val tvPhone = findViewById<TextView>(R.id.tvPhone)
            tvPhone.text = StringUtil.showPhoneNum(user.mobile)
            getChangePwdCode()
        } else if (!TextUtils.isEmpty(phone)) {
            val tvPhone = findViewById<TextView>(R.id.tvPhone)
            tvPhone.text = StringUtil.showPhoneNum(phone)
            getResetPwdCode(phone!!)
        } else {
            // With neither the change flag nor a phone, init returns here, so the code field,
            // back, resend and next views get no listeners.
            return
        }
        val etCode = findViewById<EditText>(R.id.etCode)
        etCode.addTextChangedListener(textWatcher)
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }
        val tvCode = findViewById<TextView>(R.id.tvCode)
        // Resend follows the same branch as init, and in the reset flow it does nothing without a
        // phone.
        tvCode.setOnClickListener {
            if (TextUtils.equals(TAG_CHANGE, flagType)) {
                getChangePwdCode()
            } else {
                if (!TextUtils.isEmpty(phone)) {
                    getResetPwdCode(phone!!)
                }
            }
        }
        val tvNext = findViewById<TextView>(R.id.tvNext)
        tvNext.setOnClickListener {
            if (TextUtils.equals(TAG_CHANGE, flagType)) {
                goNext()
            } else {
                goLoginNext()
            }
        }
    }

    // 第一步的下一步
    private fun goLoginNext() {
        val etCode = findViewById<EditText>(R.id.etCode)
        // The predicate strips spaces and control characters at both ends, e.g. " 1234\n" becomes
        // "1234".
        val codeTrim = etCode.text.toString().trim { it <= ' ' }
        NetUtil.getInstance().getResult(this,Api.getInstance().create(ApiService::class.java).resetPwdCodeValidate(phone, codeTrim),
                object : OnResultListener<Any?>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        // Hands the phone and the code that passed validation to
                        // SetLoginPwdActivity; a RESULT_OK from it also closes this screen through
                        // onActivityResult.
                        startActivityForResult(SetLoginPwdActivity.makeIntent(this@VerifyPhoneActivity, phone!!, codeTrim), TAG_REQUEST_CODE)
                    }

                    override fun onFail(result: Any?, code: Int, msg: String?) {
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast("网络异常")
                    }
                })
    }

    // 忘记密码
    private fun getResetPwdCode(phone: String) {
        NetUtil.getInstance().getResult(this,Api.getInstance().create(ApiService::class.java).resetPwdCode(phone),
                object : OnResultListener<Any?>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        val tvCode = findViewById<TextView>(R.id.tvCode)
                        // Locks resend until onFinish re-enables it; cancelling the previous timer
                        // first keeps two timers from writing to tvCode at once.
                        tvCode.isEnabled = false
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

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Reads etCode directly rather than s; Next is enabled only when the trimmed text is
        // non-empty, so "  " keeps it disabled.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val tvNext = findViewById<TextView>(R.id.tvNext)
            val etCode = findViewById<EditText>(R.id.etCode)
            val etCodeStr = etCode.text.toString()
            val isEnable = !TextUtils.isEmpty(etCodeStr.trim { it <= ' ' })
            tvNext.isEnabled = isEnable
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    inner class CounterLogin(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds, zero-padded to two digits: 9500 ms gives 9 and shows "09s", 42000 ms
            // shows "42s".
            val seconds: Long = millisUntilFinished / 1000
            val s = StringBuilder("")
            if (seconds < 10) {
                s.append("0")
            }
            s.append(seconds.toString())
            val tvCode = findViewById<TextView>(R.id.tvCode)
            tvCode.text = "${s}s"
        }

        /**
         * Restores the resend label and re-enables it once the 60 seconds run out.
         */
        override fun onFinish() {
            val tvCode = findViewById<TextView>(R.id.tvCode)
            tvCode.isEnabled = true
            tvCode.text = "获取验证码"
        }
    }

    // 更改密码
    private fun goNext() {
        val etCode = findViewById<EditText>(R.id.etCode)
        val codeStr = etCode.text.toString()
        val code = codeStr.trim { it <= ' ' }
        // Sends only the code; unlike goLoginNext, no phone is sent and none is passed on to
        // SetLoginPwdActivity.
        NetUtil.getInstance().getResult(this,Api.getInstance().create(ApiService::class.java).changePasswordCodeValidate(code),
                object : OnResultListener<Any?>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        startActivityForResult(SetLoginPwdActivity.makeIntent(this@VerifyPhoneActivity), TAG_REQUEST_CODE)
                    }

                    override fun onFail(result: Any?, code: Int, msg: String?) {
                        ViewUtil.toast(msg)
                    }

                    override fun onError(error: String?) {
                        ViewUtil.toast("网络异常")
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both validation paths start SetLoginPwdActivity with TAG_REQUEST_CODE, so its success
        // ends this step too; any other result leaves the screen open.
        if (requestCode == TAG_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onDestroy() {
        // Stops the timer so its ticks no longer touch this activity's views after destruction.
        counterLogin?.cancel()
        super.onDestroy()
    }

    // 更改密码
    private fun getChangePwdCode() {
        NetUtil.getInstance().getResult(this,Api.getInstance().create(ApiService::class.java).changePwdCode(),
                object : OnResultListener<Any?>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        val tvCode = findViewById<TextView>(R.id.tvCode)
                        tvCode.isEnabled = false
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
}
