/*
 * Shows one web page in a WebView. It reads the url and title extras, configures the view, loads
 * the url and wires the back button. After the first page finishes, it writes the stored token
 * into the page's localStorage and reloads once so the page can read it. Every navigation is
 * intercepted. Payment URLs are loaded with a Referer header and their redirect_url is replayed in
 * onResume. Scheme URLs go to another app through ACTION_VIEW. The page can call goMain through
 * the "android" bridge to close with RESULT_OK.
 */
package com.xy.callshow.wonderful.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorvonix.ok.utils.SPUtils
import com.dorvonix.ok.utils.ToastUtils
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.utilw.StatusBarUtilw
import kotlinx.android.synthetic.main.activity_webview.*

class GIWAActivity: BaseActivity() {
    // Stays null without extras and empty when the "url" key is missing; either way no page is
    // loaded.
    private var mUrl: String? = null
    // Set after the first injection and never reset, so the token is written once per activity and
    // the reload it triggers does not inject again.
    var isLoad = false
    private var mInitTitle: String? = null

    // Filled when a payment URL is intercepted, loaded once by onResume, then cleared.
    private var redirect_url: String? = null

    companion object {
        /**
         * Held statically, so it outlives any one activity; finish clears it.
         */
        private var webLoadCallBack: WebHelper.WebLoadCallBack? = null

        @JvmStatic
        fun setWebLoadCallBack(webLoadCallBack: WebHelper.WebLoadCallBack?) {
            Companion.webLoadCallBack = webLoadCallBack
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_webview


    // The "" defaults mean a missing key yields an empty string rather than null.
    fun getBundleExtras(extras: Bundle) {
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        intent.extras?.let {
            getBundleExtras(it)
        }
        initViewsAndEvents()
    }


    val webClien = object : WebViewClient() {
        // 首次加载完成后把登录 token 写入网页 localStorage 并重新加载
        override fun onPageFinished(view: WebView?, url: String?) {
            // evaluateJavascript exists from KitKat on; older versions run the same script as a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!isLoad) {
                    webView.evaluateJavascript(
                        "window.localStorage.setItem('token','${
                            SPUtils.getInstance().getString("token")
                        }');", null
                    )
                    // The reload makes scripts that read the token at start-up run again with it
                    // present; the next onPageFinished sees isLoad and skips.
                    webView.reload()
                    isLoad = true
                }

            } else {
                if (!isLoad) {
                    webView.loadUrl(
                        "javascript:(function(){window.localStorage.setItem('token','${
                            SPUtils.getInstance().getString("token")
                        }')})()"
                    )
                    webView.reload()
                    isLoad = true
                }
            }
        }

        override fun onReceivedSslError(
            view: WebView?,
            sslErrorHandler: SslErrorHandler,
            error: SslError?
        ) {
            // Any certificate error stops the load instead of proceeding.
            sslErrorHandler.cancel()
        }

        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {

            // Every branch returns true, so the WebView never follows a link by itself and each
            // URL is loaded explicitly. If startActivity finds no app for the scheme, it throws;
            // the catch shows a toast and steps back.
            try {
                url.let {
                    if (it.contains("https://wx.tenpay.com/cgi-bin")) {
                        val uri = Uri.parse(it)
                        // Null when the query has no redirect_url, which onResume then ignores.
                        redirect_url = uri.getQueryParameter("redirect_url")
                        val map: MutableMap<String?, String?> = HashMap()
                        map["Referer"] = "https://referer.example/"
                        webView.loadUrl(it, map)
                        return true
                    } else if (it.contains("weixin://wap/pay?")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(it)
                        startActivity(intent)
                        return true

                    } else {
                        webView.loadUrl(it)
                        return true
                    }

                }
            } catch (e: Exception) {
                ToastUtils.showShort("检测到您还未安装微信")
                webView.goBack()
                return true
            }

        }
    }


    val webChomrClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            tv_title.text = title
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webView.webViewClient = webClien
        webView.webChromeClient = webChomrClient
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setAppCacheEnabled(false) //禁用应用缓存
        // Cached resources are used even when expired, and the network is used only on a cache
        // miss.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.setSupportZoom(true) //支持缩放
        webSettings.useWideViewPort = true //将图片调整到适合webview的大小
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setDisplayZoomControls(true)
        webSettings.defaultFontSize = 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }
        // Exposes this activity to page scripts as window.android; goMain is the method marked for
        // the bridge.
        webView.addJavascriptInterface(this, "android")
    }

    fun initViewsAndEvents() {
        StatusBarUtilw.setPaddingSmart(this, rl_top)
        initWebView()
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl!!)
        }
        initLisenter()
    }

    override fun finish() {
        super.finish()
        // Runs on every close path (back key, back icon, goMain), so the static callback never
        // survives the activity.
        webLoadCallBack = null
    }

    @JavascriptInterface
    fun goMain(){

        setResult(Activity.RESULT_OK, Intent())
        finish()
    }


    fun initLisenter() {
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        webView.resumeTimers()
        webView.onResume()
        // Returning from the other app lands here, and the stored redirect URL is loaded exactly
        // once.
        if (!TextUtils.isEmpty(redirect_url)) {
            webView.loadUrl(redirect_url!!)
            redirect_url = null
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown errors are swallowed so onDestroy always completes.
        try {
            webView.removeAllViews()

            webView.destroy()
        } catch (e: Exception) {
        }
    }

    // Scans the installed packages for an exact name match and returns false when the list is null
    // or has no match.
    fun isWeixinAvilible(context: Context): Boolean {
        val packageManager: PackageManager = context.packageManager // 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)
        pinfo?.let {
            for (i in pinfo.indices) {
                if (pinfo[i].packageName.equals("com.tencent.mm")) {
                    return true
                }
            }
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        keyCode.let {
            // Back closes the screen rather than stepping through the WebView history.
            if (it == KeyEvent.KEYCODE_BACK) {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
