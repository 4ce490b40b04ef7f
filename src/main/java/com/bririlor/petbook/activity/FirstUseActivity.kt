/*
 * Open base activity with no layout and no padding view, whose init does nothing. Subclasses call
 * isFirstUse to fetch the profile, cache the user and route to pet choice or the main screen. A
 * result that arrives with PWD_REQUEST_CODE and RESULT_OK closes it.
 */
package com.bririlor.petbook.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bririlor.core.base.BaseActivity
import com.bririlor.core.net.handler.Api
import com.bririlor.core.net.handler.NetUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.core.utils.ViewUtil
import com.bririlor.petbook.api.ApiService
import com.bririlor.petbook.api.OnResultListener
import com.bririlor.petbook.entity.UserEntity

open class FirstUseActivity : BaseActivity() {

    companion object {
        /**
         * Request code checked in onActivityResult; a subclass must start the activity with this
         * code for the auto-close to happen.
         */
        const val PWD_REQUEST_CODE = 0x1000
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun getPaddingView(): View? {
        return null
    }

    override fun init() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both the code and RESULT_OK must match; any other result is ignored.
        if (Activity.RESULT_OK == resultCode && PWD_REQUEST_CODE == requestCode) {
            finish()
        }
    }

    fun isFirstUse() {
        NetUtil.getInstance().getResult(this, Api.getInstance().create(ApiService::class.java).personInfo(), object : OnResultListener<UserEntity?>() {
            override fun onSuccess(result: UserEntity?, code: Int, msg: String?) {
                // Caches the user before routing, even when it is null.
                SPUtil.saveObject("KEY_USER", result?.user)
                // Matches only when the pets are present and the count is exactly 0. A null user
                // or null pets makes the comparison false and leads to MainActivity.
                if (result?.user?.pets?.count == 0) {
                    // Sets the first-in flag before opening pet choice.
                    SPUtil.setBoolean("PREF_IS_FIRST_IN", true)
                    startActivity(Intent(this@FirstUseActivity, ChoosePetActivity::class.java))
                } else {
                    startActivity(Intent(this@FirstUseActivity, MainActivity::class.java))
                }
                // Hides the keyboard and closes this screen after either route, so Back does not
                // return here.
                hideSoftKeyboard()
                finish()
            }

            override fun onFail(result: UserEntity?, code: Int, msg: String?) {
                ViewUtil.toast(msg)
            }

            override fun onError(error: String?) {
                ViewUtil.toast("网络异常")
            }
        })
    }
}
