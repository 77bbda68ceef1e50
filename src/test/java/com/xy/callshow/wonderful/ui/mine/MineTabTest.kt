/*
 * Opens MainActivity on the tab selected by ll_four and checks what each row of that tab starts.
 * Plain rows open their screens. Agreement rows open GIWAActivity2 with a URL built from the
 * server's base URL and a title extra. The local video row first needs storage permission. The
 * lazy activity is built on first use in each test. tap() clicks a row and polls for the next
 * started intent, and it returns null when nothing starts within three seconds, which is how tests
 * assert that a tap started nothing.
 */
package com.xy.callshow.wonderful.ui.mine

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.view.View
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ServerRule
import com.xy.callshow.wonderful.dilogw.PermissionWarningDialog
import com.xy.callshow.wonderful.phonecallw.LocalVideoListActivityw
import com.xy.callshow.wonderful.ui.MainActivity
import com.xy.callshow.wonderful.ui.web.GIWAActivity2
import com.xy.callshow.wonderful.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    @get:Rule val server = ServerRule()

    /**
     * Lazy, so the activity is built inside the test after the rule has started the server; JUnit
     * makes a new instance per test, so each test gets its own activity.
     */
    private val activity by lazy {
        Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
            findViewById<View>(R.id.ll_four).performClick()
            // Idling lets the tab switch run before any row is looked up.
            ShadowLooper.idleMainLooper()
        }
    }

    private fun tap(id: Int): Intent? {
        // Advances the looper clock one second before every click, so the taps made back to back
        // within one test are spaced apart.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.findViewById<View>(id).performClick()
        var next: Intent? = null
        // waitUntil throws on timeout and runCatching turns that into a null result;
        // nextStartedActivity removes the intent it returns, so the also keeps it.
        runCatching { waitUntil(3000) { shadowOf(activity).nextStartedActivity?.also { next = it } != null } }
        return next
    }

    @Test
    fun rowsOpenTheirScreens() {
        // All rows are tapped on the same activity; the !! makes a row that starts nothing fail.
        mapOf(R.id.rl_call_show to CallHistoryActivityw::class, R.id.rl_setting to SettingActivityw::class,
            R.id.rl_gywm to AboutUsActivityw::class, R.id.rl_lxkf_mine to ContactActivityw::class,
            R.id.rl_yjfk_mine to FeedbackActivity::class).forEach { (row, cls) ->
            assertEquals(cls.java.name, tap(row)!!.component!!.className)
        }
    }

    @Test
    fun agreementRowsOpenTheServersPageWithTheirTitle() {
        // Maps each row to a pair of the page's file name and the expected title extra.
        mapOf(R.id.rl_xy to ("user_agreement" to "用户协议"), R.id.rl_sdk to ("sdk_list_agreement" to "第三方SDK列表"),
            R.id.rl_detailed to ("detailed_list_agreement" to "收集个人信息明示清单")).forEach { (row, page) ->
            val intent = tap(row)!!
            assertEquals(GIWAActivity2::class.java.name, intent.component!!.className)
            // For example, a base URL ending in a slash plus agreement/user_agreement.html for the
            // first row.
            assertEquals("${server.server.baseUrl}agreement/${page.first}.html", intent.getStringExtra("url"))
            assertEquals(page.second, intent.getStringExtra("title"))
        }
        // With the server stopped, the agreement row must start nothing and show the network toast
        // instead.
        server.server.stop()
        assertEquals(null, tap(R.id.rl_xy))
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun localVideoRowNeedsStoragePermission() {
        // With both storage permissions denied, the row must stop at a PermissionWarningDialog and
        // start nothing.
        shadowOf(activity).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        assertEquals(null, tap(R.id.rl_set_local))
        assertTrue(ShadowDialog.getLatestDialog() is PermissionWarningDialog)
        // Exactly one dialog, so a denied tap does not stack dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        shadowOf(activity).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        assertEquals(LocalVideoListActivityw::class.java.name, tap(R.id.rl_set_local)!!.component!!.className)
    }
}
