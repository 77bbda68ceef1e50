/*
 * Tests the ring tab of MainActivity: column tabs and paged ring lists, play and stop toggling
 * tied to the lifecycle, offline retry, search with hot words and stored history, and setting a
 * ringtone through the write-settings permission. open() builds the activity and waits for data.
 * row() forces a layout so that ViewHolders exist. tap(), playing() and search() act on rows and
 * on the search box. Assertions read the fragment's adapters and lists. ShadowMediaPlayer fakes
 * playback, and the Media provider answers the media store inserts.
 */
package com.xy.callshow.wonderful.ui.ring

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.graphics.Color
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.media.call.core.download.VideoDownloader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ServerRule
import com.xy.callshow.wonderful.dilogw.PermissionWarningDialog
import com.xy.callshow.wonderful.dilogw.SetTingShowDialog
import com.xy.callshow.wonderful.ui.MainActivity
import com.xy.callshow.wonderful.ui.web.GIWAActivity
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RingFragmentTest {
    @get:Rule val server = ServerRule()
    /**
     * These three are set by open(), so every helper below needs open() to have run first.
     */
    private lateinit var ctl: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var ring: RingFragment

    @Before
    fun player() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100_000, 0) }

    /** MainActivity's ring tab, as a user opens it; [load]: wait for the rings and hot words. */
    private fun open(load: Boolean = true) {
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = ctl.get()
        // ll_three switches MainActivity to the ring tab.
        activity.findViewById<View>(R.id.ll_three).performClick()
        waitUntil { true }
        // single throws unless exactly one RingFragment is attached.
        ring = activity.supportFragmentManager.fragments.single { it is RingFragment } as RingFragment
        // Waits for both the ring list and the hot-word FlowLayout; open(false) skips this for
        // tests where loading fails or is cut short.
        if (load) waitUntil { ring.columnListAdapter!!.itemCount > 0 && ring.view!!.findViewById<FlowLayout>(R.id.fl_jishenyiqu).childCount > 0 }
    }

    private fun <T : View> v(id: Int): T = ring.requireView().findViewById(id)

    private fun row(list: Int, i: Int): View {
        val rv = v<RecyclerView>(list)
        // A RecyclerView binds no rows until it is measured and laid out; a 1080 by 5000 box is
        // tall enough for the first rows, so findViewHolderForAdapterPosition is non-null.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(5000, EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun tap(list: Int, i: Int, id: Int = 0) {
        val r = row(list, i)
        (if (id == 0) r else r.findViewById(id)).performClick()
        waitUntil { true }
    }

    private fun playing(list: Int, i: Int) =
        row(list, i).findViewById<View>(R.id.iv_item_list_pos).visibility == View.VISIBLE

    private fun search(text: String) {
        v<EditText>(R.id.ring_r).setText(text)
        // Fires the same editor action as the keyboard's search key.
        v<EditText>(R.id.ring_r).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Copied, so later changes to the adapter data cannot change a list already taken for
     * comparison.
     */
    private fun history() = ring.searchHiAdapter!!.data.toList()

    @Test
    fun columnsRingsAndPaging() {
        open()
        assertEquals(listOf("热歌榜", "新歌榜", "DJ舞曲"), ring.columnSubAdapter!!.data.map { it.name })
        assertEquals("热歌榜", row(R.id.rcv_sub_ring, 0).findViewById<TextView>(R.id.tab_select).text)
        assertEquals(20, ring.columnListAdapter!!.itemCount)
        // The first four rows' rank labels: ranks 1 to 3 get their own colours and rank 4 is grey.
        val ranks = (0..3).map { row(R.id.rcv_video_ring, it).findViewById<TextView>(R.id.tv_item_list_pos) }
        assertEquals(listOf("1", "2", "3", "4"), ranks.map { it.text.toString() })
        assertEquals(listOf("#E12F2F", "#EB5F00", "#FFD445", "#666666").map { Color.parseColor(it) }, ranks.map { it.currentTextColor })
        val refresh = v<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore returns whether it started a load; the second page brings the list to 23,
        // after which it returns false.
        assertTrue(refresh.autoLoadMore())
        waitUntil { ring.columnListAdapter!!.itemCount == 23 }
        assertFalse(refresh.autoLoadMore())
        // Refreshing must drop the extra page and return to the first 20.
        assertTrue(refresh.autoRefresh())
        waitUntil { ring.columnListAdapter!!.itemCount == 20 }
        // Selecting the second column loads its 3 rings; only the selected tab shows its name and
        // the other tab's text becomes empty.
        tap(R.id.rcv_sub_ring, 1)
        waitUntil { ring.columnListAdapter!!.itemCount == 3 }
        assertEquals("新歌榜", row(R.id.rcv_sub_ring, 1).findViewById<TextView>(R.id.tab_select).text)
        assertEquals("", row(R.id.rcv_sub_ring, 0).findViewById<TextView>(R.id.tab_select).text)
        // The column list itself must now hold the new column's rings, checked by the first id.
        assertEquals("r201", ring.columnList[0].id)
    }

    @Test
    fun sameRowTogglesPlayAndHidingTabStops() {
        open()
        tap(R.id.rcv_video_ring, 1)
        assertTrue(ring.isPlaying && playing(R.id.rcv_video_ring, 1) && !playing(R.id.rcv_video_ring, 0))
        // Tapping the playing row again stops it; a third tap starts it again.
        tap(R.id.rcv_video_ring, 1)
        assertFalse(ring.isPlaying || playing(R.id.rcv_video_ring, 1))
        tap(R.id.rcv_video_ring, 1)
        assertTrue(ring.isPlaying && playing(R.id.rcv_video_ring, 1))
        // Tapping another row moves playback, and the indicator on the old row must clear.
        tap(R.id.rcv_video_ring, 2)
        assertTrue(ring.isPlaying && playing(R.id.rcv_video_ring, 2) && !playing(R.id.rcv_video_ring, 1))
        // Pausing the activity must stop playback and clear every row's isPlaying flag.
        ctl.pause()
        assertFalse(ring.isPlaying || ring.columnList.any { it.isPlaying })
        ctl.resume()
        tap(R.id.rcv_video_ring, 2)
        assertTrue(ring.isPlaying)
        // Switching to another tab hides the fragment, which must also stop playback.
        activity.findViewById<View>(R.id.ll_four).performClick()
        waitUntil { true }
        assertFalse(ring.isPlaying || ring.columnList.any { it.isPlaying })
        // The player is private and is read by reflection, so renaming the field breaks this line.
        val player = RingFragment::class.java.getDeclaredField("mMideaPlayer").apply { isAccessible = true }.get(ring) as MediaPlayer
        // A full teardown must release the player, leaving it in the END state.
        ctl.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun offlineShowsNoNetworkAndRetryReloads() {
        val cm = shadowOf(activityCm())
        val network = activityCm().activeNetworkInfo
        // The network is removed before open(), so the first load sees no connection; the old info
        // is kept to restore it.
        cm.setActiveNetworkInfo(null)
        open(false)
        assertEquals(View.VISIBLE, v<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, v<View>(R.id.yc1).visibility)
        cm.setActiveNetworkInfo(network)
        // After the connection is restored, retry must reload the first page of 20 and swap the
        // panels back.
        v<View>(R.id.tv_try_again).performClick()
        waitUntil { ring.columnListAdapter!!.itemCount == 20 }
        assertEquals(View.GONE, v<View>(R.id.ll_no_network).visibility)
        assertEquals(View.VISIBLE, v<View>(R.id.yc1).visibility)
    }

    @Test
    fun leavingWhileRingsLoadIsQuiet() {
        val uncaught = ArrayList<Throwable>()
        // Collects exceptions that would otherwise crash the test thread, so late callbacks after
        // destroy show up as a clean failure.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            open(false)
            // Waits only for the columns, so the ring request is still in flight when the activity
            // is destroyed.
            waitUntil { ring.columnSubAdapter!!.itemCount > 0 }
            ctl.pause().stop().destroy()
            // 20 rounds of 25 ms, about 500 ms, give the pending responses time to arrive and be
            // delivered after destruction.
            repeat(20) { Thread.sleep(25); waitUntil { true } }
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            // Restored in finally, so a failed assertion does not leave the handler on the thread.
            Thread.currentThread().uncaughtExceptionHandler = null
        }
    }

    private fun app() = RuntimeEnvironment.getApplication()
    private fun activityCm() = app().getSystemService(ConnectivityManager::class.java)

    @Test
    fun setRingtoneAsksWriteSettingsThenSets() {
        // Registered under the media authority, so MediaStore inserts reach this provider.
        ShadowContentResolver.registerProviderInternal("media", Media())
        canWrite(false)
        open()
        tap(R.id.rcv_video_ring, 0, R.id.tv_set_ls)
        val shadow = shadowOf(activity)
        // Storage is not granted yet, so the tap must stop at a single warning dialog and start no
        // settings screen.
        assertTrue(ShadowDialog.getLatestDialog() is PermissionWarningDialog)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(null, shadow.peekNextStartedActivityForResult())
        shadowOf(app()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // With storage granted, the ring is downloaded and the write-settings screen is started
        // for a result.
        tap(R.id.rcv_video_ring, 0, R.id.tv_set_ls)
        waitUntil { shadow.peekNextStartedActivityForResult() != null }
        val ask = shadow.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.action)
        // getUrlKey gives the local path for the ring URL; the file must exist and be non-empty
        // before permission is asked.
        val file = VideoDownloader.getUrlKey(ring.columnList[0].audiourl)
        assertTrue(File(file).length() > 0)

        // Write access is granted before the result comes back, so even RESULT_CANCELED must go on
        // to set the ringtone; the outcome follows the permission, not the result code.
        canWrite(true)
        shadow.receiveResult(ask, Activity.RESULT_CANCELED, null)
        waitUntil { ShadowDialog.getLatestDialog() is SetTingShowDialog }
        // The last insert must carry the file path and title; Media answers with id 7, so the
        // ringtone setting ends in /7.
        val insert = shadowOf(activity.contentResolver).insertStatements.last()
        assertEquals(file, insert.contentValues.getAsString("_data"))
        assertEquals(ring.columnList[0].title, insert.contentValues.getAsString("title"))
        assertEquals("content://media/internal/audio/media/7", Settings.System.getString(activity.contentResolver, Settings.System.RINGTONE))
        assertEquals("设置成功", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_title).text)

        // With access revoked, even RESULT_OK must end in the failure dialog.
        canWrite(false)
        tap(R.id.rcv_video_ring, 1, R.id.tv_set_ls)
        waitUntil { shadow.peekNextStartedActivityForResult() != null }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitUntil { true }
        assertEquals("设置失败", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_title).text)
    }

    private fun canWrite(yes: Boolean) = app().run {
        // Sets this app's write-settings app-op to allowed or errored for its own uid.
        shadowOf(getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
            Process.myUid(), packageName, if (yes) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    @Test
    fun refusedRingtoneWriteShowsTheFailure() {
        // A provider whose insert throws SecurityException, so setting the ringtone must end in
        // the failure toast.
        ShadowContentResolver.registerProviderInternal("media", object : Media() {
            override fun insert(u: Uri, v: ContentValues?): Uri = throw SecurityException("no write")
        })
        canWrite(true)
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        open()
        tap(R.id.rcv_video_ring, 0, R.id.tv_set_ls)
        waitUntil { ShadowToast.getTextOfLatestToast() == "设置铃声失败！" }
    }

    /** The device's media store: audio rows get id 7 and read back as audio. */
    open class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * A null cursor, so any lookup of existing rows finds nothing.
         */
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(u: Uri) = "audio/mpeg"
        override fun insert(u: Uri, v: ContentValues?) = Uri.withAppendedPath(u, "7")
        override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun colourRingOpensItsPage() {
        open()
        tap(R.id.rcv_video_ring, 2, R.id.tv_set_cl)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(GIWAActivity::class.java.name, web.component!!.className)
        // The colour-ring button must open GIWAActivity with a URL ending in that ring's id as
        // wno.
        assertTrue(web.getStringExtra("url")!!.endsWith("?wno=" + ring.columnList[2].id))
    }

    @Test
    fun searchByWordTypingAndCancel() {
        open()
        // rl_ring_ssk opens the search panel yc3, which also shows the hot words in server order.
        v<View>(R.id.rl_ring_ssk).performClick()
        assertEquals(View.VISIBLE, v<View>(R.id.yc3).visibility)
        val flow = v<FlowLayout>(R.id.fl_jishenyiqu)
        assertEquals(listOf("林小雨", "晚风", "周晴", "稻香", "DJ", "新年好"),
            (0 until flow.childCount).map { flow.getChildAt(it).findViewById<TextView>(R.id.tv_title_jiyou).text.toString() })
        // Tapping a hot word fills the box, marks only that word as selected, and searches for it.
        flow.getChildAt(2).findViewById<View>(R.id.tv_title_jiyou).performClick()
        waitUntil { ring.searchListAdapter!!.itemCount == 6 }
        assertTrue(flow.getChildAt(2).isSelected && !flow.getChildAt(0).isSelected)
        assertEquals("周晴", v<EditText>(R.id.ring_r).text.toString())
        // Each result must match the word by singer or by title.
        assertTrue(ring.searchList.all { it.singer == "周晴" || it.title!!.contains("周晴") })

        // The spaces around the query must be trimmed before it is searched and stored as
        // searchContent.
        search(" 稻香  ")
        waitUntil { ring.searchListAdapter!!.itemCount == 1 }
        assertEquals("稻香", ring.searchContent)
        tap(R.id.re_ring_sslb, 0)
        assertTrue(ring.isPlaying && playing(R.id.re_ring_sslb, 0))
        // An empty query is refused with a toast.
        search("")
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())

        // Cancel returns to the main list and must stop any search playback.
        v<View>(R.id.tv_cancel).performClick()
        assertEquals(View.VISIBLE, v<View>(R.id.yc1).visibility)
        assertEquals(View.GONE, v<View>(R.id.yc2).visibility)
        assertFalse(ring.isPlaying || ring.searchList.any { it.isPlaying })
    }

    @Test
    fun notFoundFirstPageShowsText() {
        open()
        v<View>(R.id.rl_ring_ssk).performClick()
        search("无此铃")
        // When the first page finds nothing, the text naming the query shows and the result list
        // is hidden.
        waitUntil { v<View>(R.id.wss).visibility == View.VISIBLE }
        assertEquals("未搜索到无此铃铃声", v<TextView>(R.id.wss).text)
        assertEquals(View.GONE, v<View>(R.id.re_ring_sslb).visibility)
    }

    @Test
    fun historyNewestFirstDedupDeleteAndClear() {
        open()
        v<View>(R.id.rl_ring_ssk).performClick()
        // Hidden while the history is empty.
        assertEquals(View.GONE, v<View>(R.id.ll_no_search_history).visibility)
        search("晚风")
        search("DJ")
        v<FlowLayout>(R.id.fl_jishenyiqu).getChildAt(5).findViewById<View>(R.id.tv_title_jiyou).performClick()
        search("晚风")
        // Trace: searching for 晚风, DJ, the hot word 新年好, then 晚风 again moves 晚风 to the front
        // without a duplicate, giving 晚风, 新年好, DJ; hot-word taps count as history too.
        assertEquals(listOf("晚风", "新年好", "DJ"), history())
        assertEquals(View.VISIBLE, v<View>(R.id.ll_no_search_history).visibility)
        // Tapping history row 2 (DJ) searches it and moves it to the front.
        tap(R.id.re_ring_ssls, 2)
        assertEquals("DJ", v<EditText>(R.id.ring_r).text.toString())
        waitUntil { ring.searchList.size == 2 && ring.searchContent == "DJ" }
        assertEquals(listOf("DJ", "晚风", "新年好"), history())
        // The delete icon on row 1 removes only 晚风.
        tap(R.id.re_ring_ssls, 1, R.id.iv_delete)
        assertEquals(listOf("DJ", "新年好"), history())
        // Clearing hides the history block and stores an empty JSON array under search_history.
        v<View>(R.id.ll_ring_qkls).performClick()
        assertEquals(View.GONE, v<View>(R.id.ll_no_search_history).visibility)
        assertEquals("[]", MmkvUtilw.getString("search_history"))
    }

    @Test
    fun storedHistoryShowsNewestFirstAndTapSearchesShownEntry() {
        // The stored array is oldest first, so the list must show it reversed.
        MmkvUtilw.set("search_history", "[\"稻香\",\"周晴\"]")
        open()
        assertEquals(listOf("周晴", "稻香"), history())
        // The label is read from the bound row, so the tap must search exactly what the row shows.
        val shown = row(R.id.re_ring_ssls, 1).findViewById<TextView>(R.id.tv_item_search_title).text.toString()
        tap(R.id.re_ring_ssls, 1)
        assertEquals(shown, ring.searchContent)
    }
}
