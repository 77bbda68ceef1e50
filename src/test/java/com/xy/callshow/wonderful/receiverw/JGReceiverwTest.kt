/*
 * Sends the broadcasts the push service would send and checks what the app's receiver does with
 * them. A custom message becomes a notification, and the test inflates its RemoteViews to read
 * back the text and icon. Notification ids come from a counter kept in MmkvUtilw under
 * notifi_action_id, starting at 12 in a fresh test. An opened-notification broadcast starts
 * MainActivity with extras taken from its JSON.
 */
package com.xy.callshow.wonderful.receiverw

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface as J
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ui.MainActivity
import com.xy.callshow.wonderful.ui.jpush.MyDActivity
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class JGReceiverwTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Records the notifications the app posts, by id.
     */
    private val nm = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Sends the broadcast the push service would send. */
    private fun push(action: String, vararg extras: Pair<String, String>) {
        // The package name is set and added as the category, so only this app's receiver gets the
        // intent.
        val i = Intent(action).addCategory(app.packageName).setPackage(app.packageName)
        extras.forEach { i.putExtra(it.first, it.second) }
        app.sendBroadcast(i)
        // Idling delivers the broadcast, so onReceive has run before push returns.
        ShadowLooper.idleMainLooper()
    }

    private fun message(extra: String) =
        push(J.ACTION_RECEIVE_MESSAGE, J.EXTRA_TITLE to "T", J.EXTRA_MESSAGE to "M", J.EXTRA_EXTRA to extra)

    /**
     * Inflates the notification's content view into a throwaway parent, so its views can be looked
     * up.
     */
    private fun view(id: Int) = nm.getNotification(id).contentView.apply(app, FrameLayout(app))

    @Test
    fun urlMessageShowsActionNotificationAndOpeningStartsMain() {
        // The first message in a fresh test takes id 12.
        message("""{"url":"cool"}""")
        val v = view(12)
        assertEquals("T", v.findViewById<TextView>(R.id.title).text)
        assertEquals("M", v.findViewById<TextView>(R.id.text).text)
        val tap = shadowOf(nm.getNotification(12).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("cool", tap.getStringExtra("intent"))

        // The opened broadcast forwards haotudata and sets the intent extra to an empty string.
        push(J.ACTION_NOTIFICATION_OPENED, J.EXTRA_NOTIFICATION_EXTRAS to """{"haotudata":"h"}""")
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("h", opened.getStringExtra("haotudata"))
        assertEquals("", opened.getStringExtra("intent"))
    }

    @Test
    fun eachActionSetsItsTextAndIconOthersKeepTheLayouts() {
        // Reflection on R.mipmap lets icon fields be looked up by a name built at run time.
        val m = R.mipmap::class.java
        // Message k takes id 12 + k, so these six take ids 12 through 17. Unknown actions such as
        // other share the home text.
        listOf("accelerate" to "立即加速", "cool" to "立即降温", "home" to "立即查看", "clear" to "立即清理",
            "powerSaving" to "一键省电", "other" to "立即查看").forEachIndexed { k, (action, text) ->
            message("""{"url":"$action"}""")
            val v = view(12 + k)
            assertEquals(text, v.findViewById<TextView>(R.id.notifi_text).text)
            // Action k uses icon_notifi_act(k+1), except other (k = 5), which reuses act3. For
            // example, clear is k = 3 and uses act4.
            val icon = m.getField("icon_notifi_act" + (if (k == 5) 3 else k + 1)).getInt(null)
            assertEquals(icon, shadowOf(v.findViewById<ImageView>(R.id.notifi_icon).drawable).createdFromResId)
        }
    }

    @Test
    fun actionIdsRunTo1001ThenWrapTo12() {
        // With the counter at 1000, the next message takes 1001 and the one after wraps back to
        // 12.
        MmkvUtilw.setInt("notifi_action_id", 1000)
        message("""{"url":"home"}""")
        message("""{"url":"home"}""")
        // The filter keeps only ids that have a notification, so equality means both were posted.
        assertEquals(listOf(1001, 12), listOf(1001, 12).filter { nm.getNotification(it) != null })
        assertEquals(12, MmkvUtilw.getInt("notifi_action_id", 0))
    }

    @Test
    fun haotudataWinsOverUrlAndItsFailedImageShowsNothing() {
        // A loopback proxy that refuses the tunnel: the image host is never reached.
        ServerSocket(0, 5, InetAddress.getLoopbackAddress()).use { proxy ->
            System.setProperty("https.proxyHost", "127.0.0.1")
            // HTTPS URL connections read these properties, so the app's image request goes to the
            // local socket.
            System.setProperty("https.proxyPort", proxy.localPort.toString())
            try {
                message("""{"haotudata":"{\"video_cover\":\"c.jpg\"}","url":"cool"}""")
                // A timeout makes accept fail instead of hanging if no request comes.
                proxy.soTimeout = 10_000
                val line = proxy.accept().use { it.getInputStream().bufferedReader().readLine() }
                // The CONNECT line names an img. host on port 443. This shows the cover named in
                // haotudata was fetched even though url was present.
                assertTrue(line.startsWith("CONNECT img.") && line.contains(":443 "))
                // Closing the socket refuses the tunnel, so Glide's image load fails.
                proxy.close()
                waitUntil { ShadowLog.getLogsForTag("Glide").any { it.msg.startsWith("Load failed") } }
            } finally {
                // The properties are cleared even if an assertion fails, so later tests connect
                // directly.
                System.clearProperty("https.proxyHost")
                System.clearProperty("https.proxyPort")
            }
        }
        message("{bad")
        // Neither the failed image load nor the malformed extra posted any notification.
        assertEquals(0, nm.size())
    }

    @Test
    fun wakeReceiverAndDActivityAreDeclared() {
        // Exactly one receiver in this package handles ACTION_WAKED.
        val r = app.packageManager.queryBroadcastReceivers(Intent(J.ACTION_WAKED).setPackage(app.packageName), 0)
        assertEquals(MyWakedResultReceiverw::class.java.name, r.single().activityInfo.name)
        // getActivityInfo throws if MyDActivity is not declared.
        app.packageManager.getActivityInfo(ComponentName(app, MyDActivity::class.java), 0)
    }
}
