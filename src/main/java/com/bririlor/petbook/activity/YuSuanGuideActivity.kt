/*
 * Collects a monthly total budget for the month given in the MONTH extra. Submit checks that the
 * text is a whole number and sends it with the month through personInfo. On success, a dialog
 * shows the amount and goes to YuSuanExActivity or YuSuanEndActivity, each receiving the month and
 * closing this screen. The toolbar arrow and system back both pass through a confirmation dialog.
 */
package com.bririlor.petbook.activity

import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View

import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.dialog.SettingYsSuccessDialog
import com.bririlor.petbook.dialog.TipsDialog
import kotlinx.android.synthetic.main.activity_yusuan_guide.*

class YuSuanGuideActivity : BaseActivity() {

    companion object {
        const val MONTH = "MONTH"
    }

    override fun getPaddingView(): View? {
        return findViewById<View>(R.id.flTitle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_yusuan_guide
    }

    // Stays "" unless a MONTH extra is present; a null extra becomes "" at submit through `?: ""`.
    var month: String? = ""

    override fun init() {
        ivBack.setOnClickListener {
            // Goes through the overridden onBackPressed so the arrow gets the same confirmation as
            // system back.
            this@YuSuanGuideActivity.onBackPressed()
        }

        tvEnter.setOnClickListener {
            // The empty check comes first so blank input gets its own message before the number
            // check.
            if (TextUtils.isEmpty(etYu.text.toString())) {
                ViewUtil.toast("预算不能为空哦~")
                return@setOnClickListener
            }
            // toLongOrNull rejects decimals, signs other than a leading plus or minus, and values
            // beyond Long range, so only whole numbers pass; "-5" and "+5" still pass.
            if (etYu.text.toString().toLongOrNull() == null) {
                ViewUtil.toast("请输入数字哦~")
                return@setOnClickListener
            }
            // The raw text, not the parsed Long, is sent, so "+5" goes to the server with its
            // sign.
            changeBudgetData(etYu.text.toString(), month ?: "")
        }
        setStatusBarColor(true)
        tvTitle.text = "预算"

        if (intent.hasExtra(MONTH)) {
            month = intent.getStringExtra(MONTH)
        }
    }

    override fun onBackPressed() {
        // Replaces the default back handling: only the dialog's confirm button calls
        // super.onBackPressed, and cancel leaves the screen open.
        val dialog = TipsDialog()
        dialog.content = "现在返回，将不会保存正在设置的预算哦！"
        dialog.enter = "坚持返回"
        dialog.cancel = "继续设置"
        dialog.onEnterListener = (View.OnClickListener {
            super.onBackPressed()
        })
        dialog.show(supportFragmentManager, "TipsDialog")
    }

    fun changeBudgetData(budget: String, month: String) {
        // The month parameter shadows the property and is the value forwarded to the next screens.
        NetUtil.getInstance().getResult(
            this@YuSuanGuideActivity,
            Api.getInstance().create(ApiService::class.java).personInfo(budget, month),
            object : OnResultListener<Any?>() {
                override fun onSuccess(result: Any?, code: Int, msg: String?) {
                    val dialog = SettingYsSuccessDialog()
                    // The amount is read from the field again when the response arrives and shown
                    // highlighted through an HTML font tag.
                    dialog.content = (
                        Html.fromHtml("月度总预算为<font color='#FF797C'>${etYu.text}</font>元")
                    )
                    // Confirm goes on to the per-category budget form and cancel goes to the
                    // result screen; both finish so this guide leaves the back stack.
                    dialog.onEnterListener = (View.OnClickListener {
                        startActivity(
                            Intent(
                                this@YuSuanGuideActivity,
                                YuSuanExActivity::class.java
                            ).putExtra("MONTH", month)
                        )
                        finish()
                    })
                    dialog.onCanceListener = (View.OnClickListener {
                        startActivity(
                            Intent(
                                this@YuSuanGuideActivity,
                                YuSuanEndActivity::class.java
                            ).putExtra("MONTH", month)
                        )
                        finish()
                    })
                    dialog.show(supportFragmentManager, "SettingYsSuccessDialog")
                }

                override fun onFail(result: Any?, code: Int, msg: String?) {
                    // A server rejection shows its message and the dialog never opens, so the user
                    // stays on this screen.
                    ViewUtil.toast(msg)
                }

                override fun onError(error: String?) {
                    ViewUtil.toast("网络异常")
                }
            })
    }
}
