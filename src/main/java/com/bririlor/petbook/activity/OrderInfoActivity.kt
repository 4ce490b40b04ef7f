/*
 * Collects free-text feedback on a screen titled for feedback and posts it to the feedback
 * endpoint. The screen closes after a successful post and stays open with a toast on any failure.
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

class OrderInfoActivity : BaseActivity() {
    override fun getPaddingView(): View? {
        return flTitle
    }

    override fun init() {
        setStatusBarColor(true)

        tvTitle.text = "意见反馈"

        ivBack.setOnClickListener {
            hideSoftKeyboard()
            finish()
        }

        tvEnter.setOnClickListener {
            // Only a zero-length entry is ignored, and it is ignored silently. Text made only of
            // spaces still passes and is sent.
            if (TextUtils.isEmpty(etFeedback.text.toString())) {
                return@setOnClickListener
            }
            feedback(etFeedback.text.toString())
        }
    }

    fun feedback(data: String) {
        // On success this shows a thank-you toast, hides the keyboard and finishes. onFail shows
        // the server's message and onError a fixed network-error text, and both leave the typed
        // feedback in place.
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).feedback(data), object : OnResultListener<Any>() {
            override fun onSuccess(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast("反馈成功，感谢支持~")
                hideSoftKeyboard()
                finish()
            }

            override fun onFail(result: Any?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }

        })
    }

    /**
     * 该方法返回 Activity 的布局文件。
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }
}
