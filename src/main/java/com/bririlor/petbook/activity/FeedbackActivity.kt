/*
 * Sends the text of one field as user feedback and closes the screen once the server accepts it.
 * The title is set in code, and the keyboard is hidden before every close.
 */
package com.bririlor.petbook.activity

import android.text.TextUtils
import android.view.View
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun getPaddingView(): View? {
        return flTitle
    }

    override fun init() {
        setStatusBarColor(true)
        tvTitle.text = "意见反馈"

        ivBack.setOnClickListener {
            // Hides the keyboard before finishing, so it does not stay open over the previous
            // screen.
            hideSoftKeyboard()
            finish()
        }

        tvEnter.setOnClickListener {
            // The text is not trimmed, so input of only spaces passes this check and is sent.
            if (TextUtils.isEmpty(etFeedback.text.toString()))
                return@setOnClickListener
            feedback(etFeedback.text.toString())
        }
    }

    fun feedback(data: String) {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).feedback(data), object : OnResultListener<Any?>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast("反馈成功，感谢支持~")
                hideSoftKeyboard()
                finish()
            }

            // On failure the screen stays open with the text kept, so the user can send it again.
            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }
}
