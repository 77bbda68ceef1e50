/*
 * Exercises the settings screen: the push switch surviving a new activity, the cache size label
 * and clearing it through a confirm dialog, the update check against the server's version data,
 * and two-step deregistration with a delayed exit. open() builds a fresh activity on each call.
 * tap() spaces clicks by one second of looper time. sure() presses the confirm button of the
 * newest dialog, so it must follow the tap that shows that dialog.
 */
package com.xy.callshow.wonderful.ui.mine

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ServerRule
import com.xy.callshow.wonderful.bean.UpdateBean
import com.xy.callshow.wonderful.dilogw.DeleteCacheDialog
import com.xy.callshow.wonderful.dilogw.DeleteDialog
import com.xy.callshow.wonderful.dilogw.FxVersionDialog
import com.xy.callshow.wonderful.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @get:Rule val server = ServerRule()

    private fun open() = Robolectric.buildActivity(SettingActivityw::class.java).setup().get()
    private fun SettingActivityw.tap(id: Int) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        findViewById<View>(id).performClick()
    }
    /**
     * Only the latest dialog is used, so an older dialog still showing is ignored.
     */
    private fun sure() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_sure).performClick()

    @Test
    fun pushSwitchIsKept() {
        // Two separate activities: the state set on the first must be read back by the second, so
        // it has to be stored outside the activity.
        open().findViewById<CheckBox>(R.id.cb_switch).performClick()
        assertTrue(open().findViewById<CheckBox>(R.id.cb_switch).isChecked)
    }

    @Test
    fun clearsTheCacheAfterAsking() {
        val cache = RuntimeEnvironment.getApplication().cacheDir
        // 1536 bytes two directories down checks that the size is summed recursively: 1536 / 1024
        // = 1.5, shown with two decimals as 1.50KB.
        File(cache, "a/b").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1536))
        val shown = open()
        assertEquals("1.50KB", shown.findViewById<TextView>(R.id.iv_sz_qchc).text)
        shown.tap(R.id.rl_sz_qchc)
        assertTrue(ShadowDialog.getLatestDialog() is DeleteCacheDialog)
        sure()
        // After confirming, the label reads 0.00B and nothing is left in cacheDir, not even the
        // empty directories.
        assertEquals("0.00B", shown.findViewById<TextView>(R.id.iv_sz_qchc).text)
        assertEquals(0, cache.list()!!.size)
        // A second tap on an empty cache must show the already-clean toast instead of the dialog.
        shown.tap(R.id.rl_sz_qchc)
        assertEquals("您的应用已经很干净了！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkUpdateShowsANewerVersionElseLatest() {
        val activity = open()
        activity.tap(R.id.rl_update)
        // The check runs asynchronously, so the test waits for the dialog rather than asserting
        // right after the tap.
        waitUntil { ShadowDialog.getLatestDialog() is FxVersionDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 V1.0.1", dialog.findViewById<TextView>(R.id.tv_dialog_title).text)
        assertEquals("1. 修复已知问题\n2. 优化来电秀体验", dialog.findViewById<TextView>(R.id.tv_dialog_content).text)
        sure()
        // Confirming starts an intent whose data is the APK URL under the server base for version
        // 1.0.1.
        assertEquals("${server.server.baseUrl}media/app/1.0.1.apk",
            shadowOf(activity).nextStartedActivity.dataString)

        // Raising the installed versionName to the server's 1.0.1 must make the check report that
        // the app is up to date.
        val info = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
        info.versionName = "1.0.1"
        activity.tap(R.id.rl_update)
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
        info.versionName = "1.0.0"
        // Resetting toasts stops the next wait from passing on the identical toast from the step
        // before.
        ShadowToast.reset()
        // With the server stopped, the check must also end in the up-to-date toast and not in an
        // error.
        server.server.stop()
        activity.tap(R.id.rl_update)
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }

        // configValue is itself a JSON string inside the JSON; it carries versionId and
        // downloadUrl but no update notes.
        val bare = """{"status":1,"configValue":"{\"versionId\":\"9.0\",\"downloadUrl\":\"u\"}"}"""
        // Setting the LiveData directly bypasses the network; the observer must still show a
        // dialog, with empty content when there are no notes.
        activity.getMViewModel().getUpdateLiveData().value = Gson().fromJson(bare, UpdateBean::class.java)
        assertEquals("", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_content).text)
    }

    @Test
    fun deregisterAsksTwiceThenClosesEveryScreenAfterThreeSeconds() {
        // Opened first so the test can show that deregistration finishes every open screen, not
        // only settings.
        val about = Robolectric.buildActivity(AboutUsActivityw::class.java).setup().get()
        val activity = open()
        activity.tap(R.id.rl_delete)
        assertTrue(ShadowDialog.getLatestDialog() is DeleteDialog)
        // The first confirm must lead to a second confirmation dialog, not to the deregistration
        // itself.
        sure()
        assertEquals("注销后数据无法恢复，请再次确认是否注销",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_content).text)
        sure()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // At 2900 ms the screen is still open; 100 ms more reaches 3000 ms, and then both
        // activities must be finishing.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS)
        assertTrue(!activity.isFinishing)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing && about.isFinishing)
    }
}
