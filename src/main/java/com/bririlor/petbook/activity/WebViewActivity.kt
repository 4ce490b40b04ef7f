/*
 * Shows a web page in a WebFragment placed in the flWeb container, using the URL extra from the
 * launching intent as the address. init normalizes the address, then reuses a fragment already in
 * flWeb or builds one from WebFragment.makeBundle. Back presses go to that fragment.
 */
package com.bririlor.petbook.activity

import android.text.TextUtils
import android.util.Log
import android.view.View

import com.bririlor.core.base.BaseActivity
import com.bririlor.petbook.R
import com.bririlor.petbook.fragment.WebFragment

class WebViewActivity:BaseActivity() {
    private var mWebFragment: WebFragment? = null
    private var url: String? = null
    companion object{
        val URL = "URL"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun init() {
        setStatusBarColor(true)
        url = intent?.getStringExtra(URL)
        // With no address the screen stays empty and mWebFragment stays null, so back falls
        // through to the default handling.
        if (TextUtils.isEmpty(url)) {
            Log.d(WebViewActivity::class.java.simpleName, "url 不能为空")
            return
        }
        if (!url!!.startsWith("http")) {
            url = "http://$url"
        }
        mWebFragment = supportFragmentManager.findFragmentById(R.id.flWeb) as WebFragment?

        if (mWebFragment == null) {
            mWebFragment =
                WebFragment.newInstance(
                    WebFragment.makeBundle(
                        url!!
                    )
                )
        }
        // commitAllowingStateLoss lets the add run even after state was saved; a recreated
        // activity keeps the fragment restored in flWeb instead of adding another one.
        if (!mWebFragment!!.isAdded) supportFragmentManager.beginTransaction().add(R.id.flWeb, mWebFragment!!)
            .commitAllowingStateLoss()

    }

    override fun onBackPressed() {
        if (mWebFragment != null) {
            mWebFragment!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun getPaddingView(): View? {
        return null;
    }
}
