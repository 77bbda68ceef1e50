/*
 * Exercises the video pager under Robolectric. Each test first calls openPager, which opens
 * MainActivity, taps a grid tile and builds VideoListActivityw from the intent that tap started.
 * The fields main, pager and rv, and the helpers holder and nextForResult, all rely on that call.
 * MediaStoreProvider answers the media content URIs from SQLite, so rows a flow inserts can be
 * queried back. The tracks helper registers extractor tracks for a file path, so the app's audio
 * separation finds data at paths the downloader writes.
 */
package com.xy.callshow.wonderful.phonecallw

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AppOpsManager
import android.os.Process
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callshow.call.AudioSeparator
import cn.jzvd.Jzvd
import com.media.call.core.download.VideoDownloader
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ServerRule
import com.xy.callshow.wonderful.dilogw.PermissionWarningDialog
import com.xy.callshow.wonderful.ui.MainActivity
import com.xy.callshow.wonderful.ui.ring.RingSetUtil
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.utilw.ShowResultUtilsw
import com.xy.callshow.wonderful.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The media store of the device: one SQLite table per kind (content://media/<volume>/<kind>/media). */
class MediaStoreProvider : ContentProvider() {
    /**
     * The null path makes the database in-memory. Each test builds its own provider, so every test
     * starts with empty video and audio tables.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("create table video(_id integer primary key, duration int)")
        // Apart from _id, the audio columns have no declared type, so SQLite keeps whatever value
        // a flow inserts, such as paths, flags or titles.
        execSQL("create table audio(_id integer primary key, _data, title, mime_type, artist, is_ringtone, is_notification, is_alarm, is_music)")
    }
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        db.query(u.pathSegments[1], p, s, a, null, null, o)
    /**
     * The new rowid is appended to the request URI. Rowids count from 1 in a fresh table, which is
     * why the fourth video inserted in setsLocalVideo ends in /4.
     */
    override fun insert(u: Uri, v: ContentValues?) = ContentUris.withAppendedId(u, db.insert(u.pathSegments[1], null, v))
    override fun getType(u: Uri) = null
    /**
     * Delete and update change nothing and report zero rows.
     */
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class VideoListActivitywTest {
    /**
     * Rule-managed HTTP server; download builds media URLs from its baseUrl.
     */
    @get:Rule val server = ServerRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Creating the provider registers it under the media authority, so MediaStore URIs resolve to
     * it. It is never read; its creation is what matters.
     */
    private val media = Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media").get()
    private lateinit var main: MainActivity
    private lateinit var pager: VideoListActivityw
    private lateinit var rv: RecyclerView

    /**
     * Must run before any other helper. It waits twice because both the grid and the pager fill in
     * asynchronously, and holder(index) is only valid once that page is bound.
     */
    private fun openPager(index: Int) {
        // Storage is granted before MainActivity is built. callShowRefused revokes it only after
        // the pager is open.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.rcv_video)
        // A tile at index exists only once childCount exceeds index. For example, index 1 needs
        // two children.
        waitUntil { grid.childCount > index }
        grid.getChildAt(index).performClick()
        // Reading nextStartedActivityForResult consumes the recorded start, so later reads see
        // only newer starts.
        pager = Robolectric.buildActivity(VideoListActivityw::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        rv = pager.findViewById(R.id.rcv_video_list)
        waitUntil { rv.findViewHolderForAdapterPosition(index) != null }
    }

    /**
     * The cast is unchecked and fails for positions that are not laid out. Callers only ask for
     * positions that openPager or a wait has already bound.
     */
    private fun holder(i: Int) = rv.findViewHolderForAdapterPosition(i) as VideoListActivityw.VideoViewHolder

    /** Registers the tracks a device would parse from the file (a video and an audio track). */
    private fun tracks(path: String) {
        // The tracks are keyed by this DataSource, so only a MediaExtractor opened on exactly this
        // path sees them: first a 720x1280 AVC track, then a stereo 44.1 kHz AAC track whose 3000
        // sample bytes count upward.
        val src = DataSource.toDataSource(path)
        ShadowMediaExtractor.addTrack(src, MediaFormat.createVideoFormat("video/avc", 720, 1280), ByteArray(4000))
        ShadowMediaExtractor.addTrack(src, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)
            .apply { setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024) }, ByteArray(3000) { it.toByte() })
    }

    /**
     * Fetches nothing itself. For v101 it returns <baseUrl>media/v101.mp4 and registers tracks at
     * the local path VideoDownloader.getPath gives for that URL, ready for when the app downloads
     * it.
     */
    private fun download(video: String): String {
        val url = "${server.server.baseUrl}media/$video.mp4"
        tracks(VideoDownloader.getPath(url))
        return url
    }

    /**
     * Taps the confirm button of the most recently created dialog.
     */
    private fun sure() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_sure).performClick()

    private fun nextForResult(): Intent {
        // The start happens in a later callback, so this waits using peek, which leaves the start
        // in place, and then consumes it on the next line.
        waitUntil { shadowOf(pager).peekNextStartedActivityForResult() != null }
        return shadowOf(pager).nextStartedActivityForResult.intent
    }

    /** Opens at the tapped video, plays it, mutes, toggles the overlay, loads the next page near the end. */
    @Test
    fun pagerPlaysTogglesAndPages() {
        // Opens at the second tile, so the pager starts at position 1.
        openPager(1)
        assertEquals("城市夜景", holder(1).tvVideoName.text)
        // The page the user tapped is the one playing.
        assertSame(holder(1).player, Jzvd.CURRENT_JZVD)
        val voice = pager.findViewById<ImageView>(R.id.iv_voice)
        // Two clicks toggle mute on and then off; each state shows its own drawable.
        voice.performClick()
        assertEquals(0x7f0c0050, shadowOf(voice.drawable).createdFromResId)
        voice.performClick()
        assertEquals(0x7f0c0051, shadowOf(voice.drawable).createdFromResId)

        // Tapping the background swaps the overlays: llSet becomes visible and rlShow is hidden.
        assertEquals(View.GONE, holder(1).llSet.visibility)
        holder(1).ivBg.performClick()
        assertEquals(View.VISIBLE, holder(1).llSet.visibility)
        assertEquals(View.GONE, holder(1).rlShow.visibility)

        // Jumping to a position does not by itself move playback. The one-pixel smooth scroll
        // afterwards makes the pager hand the player over to page 0.
        rv.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        rv.smoothScrollBy(0, 1)
        waitUntil { holder(0).player === Jzvd.CURRENT_JZVD }

        rv.scrollToPosition(8)
        ShadowLooper.idleMainLooper()
        rv.smoothScrollBy(0, 1)
        // Reaching position 8 of the first 10 items loads the next page. 13 items means the
        // server's second page held 3.
        waitUntil { rv.adapter!!.itemCount == 13 }
        assertSame(holder(8).player, Jzvd.CURRENT_JZVD)
    }

    /** Setting a call show: download with back locked, audio out, default-dialer request, confirm; a second set skips the dialer. */
    @Test
    fun setsCallShow() {
        openPager(0)
        val url = download("v101")
        // Makes ACTION_CHANGE_DEFAULT_DIALER resolvable, so the set flow can issue that request.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "d"; name = "d.D" } })
        // The background tap reveals llSet, which holds the set button.
        holder(0).ivBg.performClick()
        holder(0).tvSet.performClick()
        val percent = pager.findViewById<TextView>(R.id.tv_load_percent)
        val looper = shadowOf(pager.mainLooper)
        val end = System.currentTimeMillis() + 10_000
        // Runs pager main-looper tasks one at a time until the label reads 100% or 10 seconds
        // pass. When the looper is idle it sleeps 5 ms, leaving time for background download work
        // to post progress.
        while (percent.text != "100%" && System.currentTimeMillis() < end) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        assertEquals("100%", percent.text)
        // Even at 100% the back view stays disabled, and a back key does not finish the pager.
        assertFalse(pager.findViewById<View>(R.id.ll_back).isEnabled)
        pager.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(pager.isFinishing)

        val ask = nextForResult()
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, ask.action)
        // By the time the dialer request is made, a file exists at VideoDownloader.getUrlKey(url).
        assertTrue(File(VideoDownloader.getUrlKey(url)).exists())
        // The app becomes the default dialer before the result is delivered, so the flow continues
        // to the confirm dialog.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        shadowOf(pager).receiveResult(ask, Activity.RESULT_OK, null)
        sure()
        // The stored call show is the downloaded local path, not the URL.
        assertEquals(VideoDownloader.getPath(url), MmkvUtilw.getString("CallPhoneVideo"))
        assertEquals("已设定", holder(0).tvShow.text)
        val grid = main.findViewById<RecyclerView>(R.id.rcv_video)
        // The home grid marks tile 0 as the current show.
        waitUntil { grid.getChildAt(0).findViewById<View>(R.id.tv_current).visibility == View.VISIBLE }

        // The clock moves two seconds before the second tap. That tap shows the confirm dialog
        // directly, with no dialer request, because the app is already the default.
        shadowOf(pager.mainLooper).idleFor(java.time.Duration.ofSeconds(2))
        holder(0).tvSet.performClick()
        waitUntil { ShadowDialog.getLatestDialog().isShowing }
        sure()
        // Setting the same video twice leaves a single history entry.
        assertEquals(listOf("v101"), ShowResultUtilsw.getHistoryList().map { it.id })
    }

    /** Setting refused: denied storage shows the warning dialog; offline shows the toast. */
    @Test
    fun callShowRefused() {
        openPager(0)
        // Storage is revoked after the pager is open, so the set tap meets the denial.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        holder(0).tvSet.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionWarningDialog)
        // A null active network means offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        holder(0).ivAccept.performClick()
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Sets the write-settings app-op for this app's uid and package. MODE_ERRORED denies it and
     * MODE_ALLOWED grants it.
     */
    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    /** The video's audio becomes the default ringtone after the write-settings grant. */
    @Test
    fun setsRingtone() {
        openPager(0)
        download("v101")
        // Denied at first, so the ringtone tap must ask for ACTION_MANAGE_WRITE_SETTINGS.
        writeSettings(AppOpsManager.MODE_ERRORED)
        holder(0).tvRingZz.performClick()
        val ask = nextForResult()
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.action)
        // Granted before the result arrives, so the flow's re-check passes.
        writeSettings(AppOpsManager.MODE_ALLOWED)
        shadowOf(pager).receiveResult(ask, Activity.RESULT_OK, null)
        // The ringtone setting holds a URI into MediaStoreProvider's audio table. The row it names
        // must point at an existing file and be flagged as a ringtone.
        val uri = Settings.System.getString(app.contentResolver, Settings.System.RINGTONE)
        app.contentResolver.query(Uri.parse(uri), arrayOf("_data", "is_ringtone"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertTrue(File(it.getString(0)).exists())
            assertEquals(1, it.getInt(1))
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /** Local videos: no clip of 15–30 s shows the empty view; a picked clip's content URI becomes the call show. */
    @Test
    fun setsLocalVideo() {
        openPager(0)
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Durations in ms just outside 15000–30000 become rows 1 and 2, so no clip qualifies.
        listOf(14999, 30001).forEach { app.contentResolver.insert(videos, ContentValues().apply { put("duration", it) }) }
        holder(0).tvVideoZz.performClick()
        val pick = nextForResult()
        // Only the picker start was recorded.
        assertNull(shadowOf(pager).nextStartedActivityForResult)
        var local = Robolectric.buildActivity(LocalVideoListActivityw::class.java, pick).setup().get()
        assertEquals(View.VISIBLE, local.findViewById<View>(R.id.ll_no_video).visibility)

        // Rows 3 and 4 sit exactly on the bounds. Both are listed, so the range is inclusive.
        listOf(15000, 30000).forEach { app.contentResolver.insert(videos, ContentValues().apply { put("duration", it) }) }
        local = Robolectric.buildActivity(LocalVideoListActivityw::class.java, pick).setup().get()
        val list = local.findViewById<RecyclerView>(R.id.rcv_local_video)
        waitUntil { list.childCount == 2 }
        assertEquals("已为您过滤掉比较大的本地视频！", ShadowToast.getTextOfLatestToast())
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        // The second listed clip is row 4, as the stored URI shows.
        list.getChildAt(1).performClick()
        sure()
        assertEquals("$videos/4", MmkvUtilw.getString("CallPhoneVideo"))
        // The picker answers RESULT_OK and finishes itself; the pager then gets the result on the
        // next step.
        assertEquals(Activity.RESULT_OK, shadowOf(local).resultCode)
        assertTrue(local.isFinishing)
        shadowOf(pager).receiveResult(pick, Activity.RESULT_OK, null)
        assertEquals("预览", holder(0).tvShow.text)
    }

    /** Unwritable output and unreadable video answer false; a track without a max input size still separates. */
    @Test
    fun audioSeparatorAlwaysAnswers() {
        // Collects callback answers in call order. Reading it right after separate returns shows
        // each call has already answered once.
        val results = ArrayList<Boolean?>()
        val answer = object : AudioSeparator.Callback {
            override fun onResult(success: Boolean?) { results += success }
        }
        val video = File(app.filesDir, "v.mp4").path
        tracks(video)
        // The output path is a directory holding a file, so it cannot be written as an output file
        // and the answer is false.
        val out = File(app.filesDir, "out").apply { mkdirs(); File(this, "x").writeText("x") }
        AudioSeparator.separate(video, out.path, answer)
        // No tracks are registered for none.mp4, so it is unreadable and the answer is false.
        AudioSeparator.separate(File(app.filesDir, "none.mp4").path, File(app.filesDir, "a1").path, answer)
        val bare = File(app.filesDir, "bare.mp4").path
        // An audio-only track with no KEY_MAX_INPUT_SIZE still gives true.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(bare), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), ByteArray(3000))
        AudioSeparator.separate(bare, File(app.filesDir, "a2").path, answer)
        assertEquals(listOf(false, false, true), results)
    }

    /**
     * An audio row already at the getUrlKey path is reused instead of inserted again.
     */
    @Test
    fun ringSetReusesExistingRow() {
        val url = "http://x/a.mp4"
        val path = VideoDownloader.getUrlKey(url)
        // MediaStore picks the audio volume URI from the path; MediaStoreProvider serves either
        // one.
        val audio = MediaStore.Audio.Media.getContentUriForPath(path)!!
        // The forced _id of 42 shows up in the ringtone URI, which proves the existing row was the
        // one chosen.
        app.contentResolver.insert(audio, ContentValues().apply { put("_id", 42); put("_data", path) })
        var ok = false
        RingSetUtil.setDefaultRing(Robolectric.buildActivity(Activity::class.java).get(), url, "t", "s",
            object : RingSetUtil.Listener { override fun onSuccess() { ok = true } })
        // The listener has already fired when setDefaultRing returns.
        assertTrue(ok)
        assertEquals("$audio/42", Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))
        // The table still holds exactly one row.
        app.contentResolver.query(audio, null, null, null, null)!!.use { assertEquals(1, it.count) }
    }
}
