/*
 * Collects a new password twice and submits it by one of two routes, chosen from the launch
 * intent. Without phone and code extras it calls setupPassword for the logged-in account, flags
 * the stored login entity as having a password, sets up cookies and continues through isFirstUse.
 * With the extras from makeIntent(context, phone, code) it calls resetPwd and finishes with
 * RESULT_OK. A shared TextWatcher enables the OK button only while the first field holds at least
 * six characters and the confirmation is not blank, and both routes first require the two trimmed
 * entries to match.
 */
package com.bririlor.petbook.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bririlor.core.base.BaseApplication
import com.bririlor.core.net.entity.LoginEntity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.CookieManagerUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener

class SetLoginPwdActivity : FirstUseActivity() {

    /**
     * Both stay null when the screen is launched through makeIntent(context); init fills them from
     * the extras.
     */
    private var mPhone: String? = null
    private var mCode: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_set_login_pwd
    }

    override fun getPaddingView(): View? {
        return findViewById<LinearLayout>(R.id.paddingView)
    }

    override fun init() {
        setStatusBarColor(true)
        mPhone = intent.getStringExtra(TAG_PHONE)
        mCode = intent.getStringExtra(TAG_CODE)

        findViewById<EditText>(R.id.etPwd).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etConfirmPwd).addTextChangedListener(textWatcher)
        findViewById<TextView>(R.id.tvOk).setOnClickListener {
            // The set route runs only when both extras are empty. Otherwise the reset route runs,
            // and its !! assertions require both values to be present.
            if (TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(mCode)) {
                setPassword()
            } else {
                resetPassWord(mPhone!!, mCode!!)
            }
        }
    }

    private fun resetPassWord(phone: String, code: String) {
        // Entries are trimmed before the comparison, so "abc123 " and "abc123" count as equal and
        // "abc123" is sent.
        val pwd = findViewById<EditText>(R.id.etPwd).text.toString().trim()
        val cPwd = findViewById<EditText>(R.id.etConfirmPwd).text.toString().trim()
        if (!TextUtils.equals(pwd, cPwd)) {
            ViewUtil.toast("两次密码不一致")
            return
        }

        NetUtil.getInstance().getResult(this,
                Api.getInstance().create(ApiService::class.java).resetPwd(phone, code, pwd, cPwd),
                object : OnResultListener<Any>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        // The caller receives RESULT_OK and this screen closes; this route leaves
                        // the stored login state untouched.
                        setResult(Activity.RESULT_OK)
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

    private fun setPassword() {
        val pwd = findViewById<EditText>(R.id.etPwd).text.toString().trim()
        val cPwd = findViewById<EditText>(R.id.etConfirmPwd).text.toString().trim()
        if (!TextUtils.equals(pwd, cPwd)) {
            ViewUtil.toast("两次密码不一致")
            return
        }

        NetUtil.getInstance().getResult(this,
                Api.getInstance().create(ApiService::class.java).setupPassword(pwd),
                object : OnResultListener<Any>() {
                    override fun onSuccess(result: Any?, code: Int, msg: String?) {
                        // RESULT_OK is set before the stored state changes. Unlike the reset
                        // route, this one does not call finish here.
                        setResult(Activity.RESULT_OK)
                        // The entity stored under "KEY_TOKEN" is flagged isSetPsw, written back
                        // and then used to set up the cookie.
                        val loginEntity = SPUtil.getObject("KEY_TOKEN", LoginEntity::class.java).apply {
                            this.isSetPsw = true
                        }
                        SPUtil.saveObject("KEY_TOKEN", loginEntity)
                        CookieManagerUtil.setupCookie(this@SetLoginPwdActivity, loginEntity)
                        BaseApplication.INSTANCE?.setAlias()
                        isFirstUse()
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
     * Attached to both fields in init, so typing in either field re-evaluates the OK button.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The first field's raw length counts, spaces included, while the confirmation is
            // trimmed. For example, "12345 " (six characters) plus "x" enables OK.
            findViewById<TextView>(R.id.tvOk).isEnabled = findViewById<EditText>(R.id.etPwd).text.length >= 6
                    && !TextUtils.isEmpty(findViewById<EditText>(R.id.etConfirmPwd).text.toString().trim())
        }
    }

    companion object {

        const val TAG_PHONE = "tag_phone"
        const val TAG_CODE = "tag_code"

        /**
         * Intent for the set-password route, with no extras.
         */
        fun makeIntent(context: Context): Intent {
            return Intent(context, SetLoginPwdActivity::class.java)
        }

        /**
         * Intent for the reset route; init reads the phone and code back under TAG_PHONE and
         * TAG_CODE.
         */
        fun makeIntent(context: Context, phone: String, code: String): Intent {
            val intent = Intent(context, SetLoginPwdActivity::class.java)
            intent.putExtra(TAG_PHONE, phone)
            intent.putExtra(TAG_CODE, code)
            return intent
        }
    }
}
