/*
 * Lets the user change the login password from three fields: old, new and confirm. One shared
 * watcher keeps the OK button enabled only while all three hold non-blank text. The click first
 * checks locally that the new password matches the confirmation and is at least 6 characters. Only
 * then does it send the request, and it closes the screen on success.
 */
package com.bririlor.petbook.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import kotlinx.android.synthetic.main.activity_change_pwd.*

class ChangePwdActivity: BaseActivity() {
    companion object {
        /**
         * Builds a plain explicit intent with no extras; callers start it themselves.
         */
        fun makeIntent(context: Context) : Intent {
            return Intent(context, ChangePwdActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_pwd
    }

    override fun getPaddingView(): View? {
        return paddingView
    }

    override fun init() {
        setStatusBarColor(true)
        ivBack.setOnClickListener {
            finish()
        }

        tvForgetPwd.setOnClickListener {
            // Opens the phone check with the fixed tag "tag_change", so that screen can tell where
            // it was opened from.
            startActivity(VerifyPhoneActivity.makeIntent(this, "tag_change"))
        }

        // The same watcher instance goes on all three fields, so an edit in any one re-checks all
        // of them.
        etPwd.addTextChangedListener(textWatcher)

        etNewPwd.addTextChangedListener(textWatcher)

        etConfirmPwd.addTextChangedListener(textWatcher)

        tvOk.setOnClickListener {
            changePwd()
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Trimming makes whitespace-only input count as empty. For example, "   " in any field
            // disables the button.
            val enable = etPwd.text.toString().trim().isNotEmpty()
                    && etNewPwd.text.toString().trim().isNotEmpty()
                    && etConfirmPwd.text.toString().trim().isNotEmpty()

            tvOk.isEnabled = enable
        }
    }

    // Checks run in order: mismatch first, then length. With new = confirm = "abc", the first
    // check passes and the second stops it (3 < 6). The old password is only checked for being
    // non-blank, through the button state.
    private fun changePwd() {
        val oldPwd = etPwd.text.toString().trim()
        val newPwd = etNewPwd.text.toString().trim()
        val confirmPwd = etConfirmPwd.text.toString().trim()

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            ViewUtil.toast("两次密码不一致")
            return
        }
        if (newPwd.length < 6) {
            ViewUtil.toast("新密码至少6位")
            return
        }
        // Sends all three trimmed values; the confirm value goes to the server as well.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).changePwd(oldPwd, newPwd, confirmPwd), object: OnResultListener<Any?>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast("登陆密码修改成功")
                finish()
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                // Shows the server's message as-is and leaves the screen open for another try.
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }
}
