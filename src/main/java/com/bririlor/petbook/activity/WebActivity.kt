/*
 * Shows a web page in a WebView and lets that page call back into the app. init reads the address
 * from the intent, appends a clientType parameter, configures the WebView and loads the page.
 * JavaMethod is exposed to scripts as nativeMethod; each of its methods first checks that the
 * current page's host matches the host of url. It then parses a JSON payload to either jump
 * through SchemeTool, close the screen, or open a ShareDialog. The back control walks WebView
 * history before leaving, and onDestroy detaches and destroys the WebView.
 */
package com.bririlor.petbook.activity

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.bririlor.core.base.BaseActivity
import com.bririlor.petbook.R
import com.bririlor.petbook.dialog.ShareDialog
import com.bririlor.petbook.entity.WebViewJsEntity
import com.bririlor.petbook.wxapi.util.SchemeTool

class WebActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key for the page address; without it url stays empty and nothing is loaded.
         */
        val URL = "URL" //网址
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun getPaddingView(): View? {
        return findViewById<LinearLayout>(R.id.paddingView)
    }

    override fun init() {
        setStatusBarColor(true)
        if (intent.hasExtra(URL)) url = intent.getStringExtra(URL)
        val webview = findViewById<WebView>(R.id.webview)
        val settings: WebSettings = webview.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = false
        }
        settings.textZoom = 100
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadsImagesAutomatically = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.databaseEnabled = true
        settings.defaultTextEncodingName = "utf-8"
        settings.userAgentString = settings.userAgentString
        // Exposes JavaMethod to page scripts as the global nativeMethod; its methods run on a
        // WebView thread, not the UI thread, hence runOnUiThread and the volatile pageUrl.
        webview.addJavascriptInterface(JavaMethod(), "nativeMethod")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may not load http subresources.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        findViewById<WebView>(R.id.webview).webViewClient = MyWebViewClient()
        findViewById<WebView>(R.id.webview).webChromeClient = MyWebChromeClient()
        if (!TextUtils.isEmpty(url)) {
            url = url + ( if (url.contains("?")) "&clientType=android" else "?clientType=android" )
            findViewById<WebView>(R.id.webview).loadUrl(url)
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
    }

    /**
     * Its host is what both bridge methods compare the current page against.
     */
    var url: String = ""
    // The page now shown, set on the main thread; the bridge answers only pages from url's host.
    @Volatile private var pageUrl: String? = null

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            pageUrl = url
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The close icon shows only when there is history, since otherwise back already leaves
            // the screen.
            if (findViewById<WebView>(R.id.webview).canGoBack()) {
                findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
            }
        }

        override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler?,
                error: SslError?
        ) {
            if (handler != null) {
                handler.cancel() //证书无效时不加载
            }
        }

    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A null page title clears the header.
            findViewById<TextView>(R.id.tvTitle).text = title?:""
        }
    }

    override fun onBackPressed() {
        // Back steps through page history first and only leaves the activity when none is left.
        if (findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Finishes outright, skipping any page history, unlike onBackPressed.
     */
    fun goBack() {
        finish()
    }

    inner class JavaMethod {
        @JavascriptInterface
        fun returnNativeMethod(typeStr: String) {
            // Until a page has started, pageUrl is null and the check compares url with itself;
            // afterwards navigation to another host makes every call return here.
            if (Uri.parse(pageUrl ?: url).host != Uri.parse(url).host) return
            val webViewJsEntity = Gson().fromJson(typeStr,WebViewJsEntity::class.java)
            val type = webViewJsEntity.type

            // A non-empty skip_code takes precedence over type, and the method returns without
            // checking type.
            if(!TextUtils.isEmpty(webViewJsEntity.skip_code)){
                runOnUiThread(object : Runnable {
                    override fun run() {
                        val myScheme = SchemeTool.MyScheme
                        val skipCode = webViewJsEntity.skip_code
                        val id = webViewJsEntity.id
                        // For skip_code "3" and id "7" this yields MyScheme followed by
                        // "://?skip_code=3&id=7", which SchemeTool.jump routes.
                        val uri = Uri.parse(myScheme + "://?skip_code=" + skipCode + "&id=" + id)
                        SchemeTool.jump(uri,this@WebActivity)
                    }
                })
                return
            }

            // Type "0" asks the app to close this page.
            if ("0" == type) {
                goBack()
            }
        }

        @JavascriptInterface
        fun shareMethod(typeStr: String) {
            if (Uri.parse(pageUrl ?: url).host != Uri.parse(url).host) return
            var webViewJsEntity = Gson().fromJson(typeStr,WebViewJsEntity::class.java)
            // Missing share fields become empty strings before the dialog is shown.
            ShareDialog().apply {
                url = webViewJsEntity.share_url?:""
                title = webViewJsEntity.share_title?:""
                body = webViewJsEntity.share_body?:""
                logo = webViewJsEntity.share_logo?:""
            }.show(supportFragmentManager,"ShareDialog")

        }
    }

    override fun onDestroy() {
        val webview = findViewById<WebView>(R.id.webview)
        val parent: ViewParent? = webview?.parent

        (parent as ViewGroup).removeView(webview)
        webview.stopLoading()
        webview.settings.javaScriptEnabled = false
        webview.clearHistory()
        webview.clearView()
        webview.removeAllViews()
        webview.destroy()
        super.onDestroy()
    }

}
