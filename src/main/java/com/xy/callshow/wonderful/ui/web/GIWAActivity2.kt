/*
 * Hosts a WebView that loads the url from the launching Intent's extras, shows the page title in
 * the header, and hands back presses to the page's own script. initData reads the extras before
 * initViewsAndEvents, so mUrl is set when the first load starts. After the first page finishes,
 * webClien writes the stored token into localStorage and reloads once, guarded by isLoad. Payment
 * URLs are either opened in external apps or reloaded with a Referer header, and onResume loads
 * any redirect_url saved from them. The page closes the activity by calling goMain through the
 * "android" JavaScript bridge.
 */
package com.xy.callshow.wonderful.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dorvonix.ok.utils.SPUtils
import com.dorvonix.ok.utils.ToastUtils
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.utilw.StatusBarUtilw
import kotlinx.android.synthetic.main.activity_giva2.*

class GIWAActivity2 : BaseActivity() {
    // Stays empty when the extras lack "url", and then nothing is loaded at start.
    private var mUrl = ""
    private var mInitTitle = ""
    // Taken from the payment URL's redirect_url query parameter, and loaded then cleared in
    // onResume, so each captured value loads at most once.
    private var redirect_url: String? = null
    // Set true on the first onPageFinished, so the token write and reload run once; the reload
    // fires onPageFinished again, and this flag stops it from repeating.
    var isLoad = false

    override fun setLayoutId(): Int {
        return R.layout.activity_giva2
    }

    override fun initView(savedInstanceState: Bundle?) {}

    override fun initData() {
        val mBundle = intent.extras
        mBundle?.let { getBundleExtras(it) }
        initViewsAndEvents()
    }

    open fun getBundleExtras(mBundle: Bundle) {
        // The "" defaults keep both fields non-null when a key is missing.
        mUrl = mBundle.getString("url", "")
        mInitTitle = mBundle.getString("title", "")
    }

    open fun initViewsAndEvents() {
        StatusBarUtilw.setPaddingSmart(this, rl_top)
        StatusBarUtilw.darkMode(this, true)
        initWebView()
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl)
        }
        initLisenter()
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webView.webViewClient = webClien
        webView.webChromeClient = webChomrClient
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setAppCacheEnabled(false)
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.displayZoomControls = true
        settings.defaultFontSize = 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of page contents is enabled only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }
        // Exposes this activity's @JavascriptInterface methods, here goMain, to page script as
        // window.android.
        webView.addJavascriptInterface(this@GIWAActivity2, "android")
    }

    val webClien: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // Put the stored token into the page's localStorage once, then reload so the page picks it up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!isLoad) {
                        // evaluateJavascript needs KITKAT, so older versions below use a
                        // javascript: URL instead. The token is joined into a single-quoted script
                        // string.
                        webView.evaluateJavascript("window.localStorage.setItem('token','" + SPUtils.getInstance().getString("token") + "');", null)
                        webView.reload()
                        isLoad = true
                    }
                } else {
                    if (!isLoad) {
                        webView.loadUrl("javascript:(function(){window.localStorage.setItem('token','" + SPUtils.getInstance().getString("token") + "')})()")
                        webView.reload()
                        isLoad = true
                    }
                }

        }

        override fun onReceivedSslError(view: WebView?, sslErrorHandler: SslErrorHandler, error: SslError?) {

            // Any SSL error cancels the load instead of proceeding.
            sslErrorHandler.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            try {
                // For the payment gateway URL, the redirect target is kept for onResume and the
                // same URL is reloaded with a fixed Referer header; returning true stops the
                // default load.
                if (request?.url.toString().contains("https://wx.tenpay.com/cgi-bin")) {
                    redirect_url = Uri.parse(request?.url.toString()).getQueryParameter("redirect_url")
                    val header = mutableMapOf<String, String>()
                    header["Referer"] = "https://links.app.example/yql?version=0.3"
                    webView.loadUrl(
                        request?.url.toString(), header
                    )
                    return true
                } else if (request?.url.toString().contains("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(request?.url.toString())
                    startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
                ToastUtils.showShort("检测到您还未安装微信")
                webView.goBack()
            }

            // Any URL containing "alipay", http ones included, goes to an external app, and two
            // seconds later the WebView loads a fixed page.
            if (request?.url.toString().contains("alipays:") || request?.url.toString().contains("alipay")){
                try {
                    var intent2 = Intent("android.intent.action.VIEW", Uri.parse(request?.url.toString()));
                    startActivity(intent2);
                    Handler().postDelayed(object : Runnable {
                        public override fun run() {
                            webView.loadUrl("https://links.app.example/yql/pay/alipay")
                        }
                    } , 2000)
                } catch (e: Exception) {
                    ToastUtils.showShort("检测到您还未安装支付宝")
                    webView.goBack()
                }
            }else if (request?.url.toString().contains("http") || request?.url.toString().contains("https")) {
                webView.loadUrl(request?.url.toString())
            } else {
                return true
            }
            // Every path returns true, so the WebView never loads a URL by itself; each load comes
            // from an explicit loadUrl call.
            return true
        }
    }


    val webChomrClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The header title follows the document title of each page.
            tv_title.setText(title)
        }
    }

    open fun initLisenter() {
        iv_back.setOnClickListener {
            // The page's window.goBack() decides whether to navigate back or call goMain.
            webView.loadUrl("javascript:window.goBack()")
        }
    }

    @JavascriptInterface
    fun goMain() {
        // Returns RESULT_OK with an empty Intent to the caller before closing.
        setResult(RESULT_OK, Intent())
        finish()
    }

    // Compares every installed package name to one exact name, and returns false when the list is
    // null or has no match.
    fun isWeixinAvilible(context: Context): Boolean {
        val packageManager = context.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume();
        webView.resumeTimers()
        webView.onResume()
        // When coming back from a payment app, the saved redirect target is loaded.
        if (!TextUtils.isEmpty(redirect_url)) {
            webView.loadUrl(redirect_url!!)
            redirect_url = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back key press goes to the page, so the activity closes only when the page
            // calls goMain.
            webView.loadUrl("javascript:window.goBack()")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Exceptions during teardown are ignored.
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
        }
    }

    override fun finish() {
        super.finish()
        // Clears the static callback so it is not held after this activity closes.
        webLoadCallBack=null
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by all instances and set through
         * setWebLoadCallBack.
         */
        private var webLoadCallBack: WebHelper.WebLoadCallBack? = null

        @JvmStatic
        fun setWebLoadCallBack(back: WebHelper.WebLoadCallBack?) {
            webLoadCallBack = back
        }
    }
}
