/*
 * Shows one web page in a WebView inside a fragment. init configures the view from the arguments
 * built by makeBundle, adds clientType=android to the address and exposes a JavaScript bridge
 * named nativeMethod to the page. The view client records each started page in pageUrl, shows the
 * close button only when there is back history, and cancels any load with a certificate error.
 * Bridge calls are ignored unless the current page has the same host as url; otherwise they open
 * an app scheme link, close the activity or show a share dialog. Back presses step through web
 * history before finishing the activity.
 */
package com.bririlor.petbook.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.bririlor.core.base.BaseFragment
import com.bririlor.petbook.R
import com.bririlor.petbook.activity.WebViewActivity
import com.bririlor.petbook.dialog.ShareDialog
import com.bririlor.petbook.entity.WebViewJsEntity
import com.bririlor.petbook.wxapi.util.SchemeTool
import kotlinx.android.synthetic.main.activity_web.*

class WebFragment : BaseFragment() {

    // Holds the address from the arguments, with the clientType parameter added before loading;
    // when it is empty, nothing is loaded.
    private var url: String = ""
    // The page now shown, set on the main thread; the bridge answers only pages from url's host.
    @Volatile private var pageUrl: String? = null

    companion object{
        fun newInstance(bundle: Bundle): WebFragment{
            val webFragment = WebFragment()
            webFragment.arguments = bundle

            return webFragment
        }

        /**
         * Builds the arguments that init reads: the address under WebViewActivity.URL and the
         * title flag under "hideTitle", which defaults to showing the title.
         */
        fun makeBundle(url: String, hideTitle: Boolean = false): Bundle{
            val bundle = Bundle()
            bundle.putString(WebViewActivity.URL, url)
            bundle.putBoolean("hideTitle", hideTitle)
            return bundle
        }

    }

    // When the fragment becomes visible again after being hidden, the status bar styling is
    // applied again.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setStatusBarColor(true)
        }
    }

    override fun getPaddingView(): View? {
        return paddingView
    }

    override fun init() {
            // Both keys must be present, as makeBundle writes them; these casts fail on a missing
            // or wrongly typed value.
            url = arguments?.get(WebViewActivity.URL) as String
            val hideTitle = arguments?.get("hideTitle") as Boolean
            if(hideTitle) {
                flTitle.visibility = View.GONE
            }else{
                flTitle.visibility = View.VISIBLE
            }
            with(webview.settings) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    safeBrowsingEnabled = false
                textZoom = 100
                javaScriptEnabled = true
                allowFileAccess = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                domStorageEnabled = true
                useWideViewPort = true
                loadsImagesAutomatically = true // 支持自动加载图片
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadWithOverviewMode = true
                javaScriptCanOpenWindowsAutomatically = true
                databaseEnabled = true
                defaultTextEncodingName = "utf-8"
                userAgentString = userAgentString
            }
            // Page script reaches JavaMethod as window.nativeMethod, and its methods run on a
            // WebView background thread, not the main thread.
            webview.addJavascriptInterface(JavaMethod(), "nativeMethod")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            webview.webViewClient = MyWebViewClient()
            webview.webChromeClient = MyWebChromeClient()
            if(!TextUtils.isEmpty(url)) {
                url = url + if (url.contains("?")) "&clientType=android" else "?clientType=android"
                webview.loadUrl(url)
            }
            ivBack.setOnClickListener{
                onBackPressed()
            }
            ivClose.setOnClickListener{
                activity?.finish()
            }
    }

    /**
     * 设置WebChromeClient
     */
    inner class MyWebChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            tvTitle.text = title ?: ""
        }
    }

    /**
     * 设置WebViewClient
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Records each navigation, so the bridge checks the host of the page now loading
            // rather than the first address.
            pageUrl = url
        }

        override fun onPageFinished(view: WebView?,url: String?) {
            super.onPageFinished(view,url)
            // When there is no history to go back to, the close button is hidden, because the back
            // arrow then finishes the activity anyway.
            if (webview.canGoBack())
                ivClose.visibility = View.VISIBLE
            else
                ivClose.visibility = View.GONE
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Any certificate error aborts the load instead of letting it proceed.
            handler?.cancel()
        }
    }

    override fun onDestroyView() {
        // The view is detached from its parent, then loading stops and script is turned off before
        // history and content are cleared and the view is destroyed; super runs last.
        if (webview != null) {
            val parent = webview.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webview)
            }
            webview.stopLoading()
            webview.settings.javaScriptEnabled = false
            webview.clearHistory()
            webview.clearView()
            webview.removeAllViews()
            webview.destroy()
        }

        super.onDestroyView()
    }

    fun goBack(){
        activity?.finish()
    }

    // Goes back one page in the WebView history; when there is no history left, it finishes the
    // host activity.
    fun onBackPressed() {
        if (webview.canGoBack())
            webview.goBack()
        else
            goBack()
    }


    inner class JavaMethod{

        @JavascriptInterface
        fun returnNativeMethod(typeStr: String) {
            if (Uri.parse(pageUrl ?: url).host != Uri.parse(url).host) return
            val typeEntity = Gson().fromJson(typeStr, WebViewJsEntity::class.java)
            val type = typeEntity.type
            // A non-empty skip_code takes priority over type and is sent to SchemeTool on the UI
            // thread as a scheme URI that carries skip_code and id. Otherwise only type "0" does
            // anything, and it closes the activity.
            if(!TextUtils.isEmpty(typeEntity.skip_code)){
                activity?.runOnUiThread {
                    SchemeTool.jump(Uri.parse("${SchemeTool.MyScheme}://?skip_code=${typeEntity.skip_code}&id=${typeEntity.id}"), activity)
                }
            }else{
                if("0" == type){
                    goBack()
                }
            }

        }

        @JavascriptInterface
        fun shareMethod(typeStr: String) {
            if (Uri.parse(pageUrl ?: url).host != Uri.parse(url).host) return
            val shareEntity = Gson().fromJson(typeStr, WebViewJsEntity::class.java)
            // Missing share fields become empty strings before the dialog is shown through this
            // fragment's child fragment manager.
            ShareDialog().apply {
                url = shareEntity.share_url ?: ""
                title = shareEntity.share_title ?: ""
                body = shareEntity.share_body ?: ""
                logo = shareEntity.share_logo ?: ""
            }.show(childFragmentManager, "ShareDialog")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web

}
