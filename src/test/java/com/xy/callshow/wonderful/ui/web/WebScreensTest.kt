/*
 * Checks the two web screens started with url and title extras. GIWAActivity loads the URL, writes
 * the saved token into the page's localStorage once, and copies the page title to its header.
 * GIWAActivity2 passes the back press to the page, loads ordinary links itself, hands the two pay
 * URL schemes to other apps, and loads a pay redirect target when the user comes back. req()
 * builds a minimal main-frame GET request, so tests call shouldOverrideUrlLoading directly instead
 * of navigating.
 */
package com.xy.callshow.wonderful.ui.web

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.dorvonix.ok.utils.SPUtils
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {
    @get:Rule val server = ServerRule()
    /**
     * A getter, so the URL is built from the server's base URL at the time of use.
     */
    private val url get() = "${server.server.baseUrl}agreement/user_agreement.html"

    private fun <T : Activity> start(cls: Class<T>) = Robolectric.buildActivity(cls,
        Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url).putExtra("title", "用户协议")).setup()
    private fun <T : Activity> open(cls: Class<T>) = start(cls).get()

    private fun req(u: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(u)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun pageGetsTheTokenOnceAndShowsItsTitle() {
        // SPUtils' private SharedPreferences is read by reflection to store token t1 before the
        // activity starts; commit writes at once.
        val prefs = SPUtils::class.java.getDeclaredField("sp").apply { isAccessible = true }.get(SPUtils.getInstance())
        (prefs as SharedPreferences).edit().putString("token", "t1").commit()
        val activity = open(GIWAActivity::class.java)
        val web = activity.findViewById<WebView>(R.id.webView)
        val engine = shadowOf(web)
        assertEquals(url, engine.lastLoadedUrl)
        // Finishing the page twice must inject the token script and reload only once.
        repeat(2) { engine.webViewClient.onPageFinished(web, url) }
        assertEquals("window.localStorage.setItem('token','t1');", engine.lastEvaluatedJavascript)
        assertEquals(1, engine.reloadInvocations)
        // The title from the chrome client must appear in tv_title.
        engine.webChromeClient.onReceivedTitle(web, "用户协议")
        assertEquals("用户协议", activity.findViewById<TextView>(R.id.tv_title).text)
        activity.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun secondScreenSendsBackToThePageAndHandsPayLinksOn() {
        val activity = open(GIWAActivity2::class.java)
        val web = activity.findViewById<WebView>(R.id.webView)
        val engine = shadowOf(web)
        assertEquals(url, engine.lastLoadedUrl)
        activity.findViewById<View>(R.id.iv_back).performClick()
        // Back does not finish this screen; it calls the page's own goBack through a javascript
        // URL.
        assertEquals("javascript:window.goBack()", engine.lastLoadedUrl)
        // Each override must return true, which means the screen handled the URL itself.
        val open = { u: String -> assertTrue(engine.webViewClient.shouldOverrideUrlLoading(web, req(u))) }
        open("${server.server.baseUrl}agreement/sdk_list_agreement.html")
        assertEquals("${server.server.baseUrl}agreement/sdk_list_agreement.html", engine.lastLoadedUrl)
        for (pay in listOf("weixin://wap/pay?prepayid=1", "alipays://platformapi/startapp?a=1")) {
            open(pay)
            // The pay URL is started as an intent whose data is the unchanged URL.
            assertEquals(Uri.parse(pay), shadowOf(activity).nextStartedActivity.data)
        }
        // After two seconds of looper time, the WebView must have loaded the follow-up pay page.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("https://links.app.example/yql/pay/alipay", engine.lastLoadedUrl)

        // checkActivities(true) makes startActivity throw when no app resolves the intent, so both
        // pay schemes now end in their not-installed toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        open("weixin://wap/pay?prepayid=2")
        assertEquals("检测到您还未安装微信", ShadowToast.getTextOfLatestToast())
        open("alipays://platformapi/startapp?a=2")
        assertEquals("检测到您还未安装支付宝", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun payRedirectLoadsOnceWhenTheUserComesBack() {
        val ctl = start(GIWAActivity2::class.java)
        val web = ctl.get().findViewById<WebView>(R.id.webView)
        val engine = shadowOf(web)
        val back = "${server.server.baseUrl}agreement/sdk_list_agreement.html"
        // The redirect target is encoded as the redirect_url parameter; it must load only when the
        // user comes back through pause and resume.
        engine.webViewClient.shouldOverrideUrlLoading(web, req("https://wx.tenpay.com/cgi-bin/pay?redirect_url=" + Uri.encode(back)))
        ctl.pause().resume()
        assertEquals(back, engine.lastLoadedUrl)
        web.loadUrl(url)
        // After another page loads, a second pause and resume must leave that page loaded, so the
        // redirect target loads only once.
        ctl.pause().resume()
        assertEquals(url, engine.lastLoadedUrl)
    }
}
