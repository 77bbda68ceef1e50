/*
 * Checks CallHistoryActivityw over history entries stored with ShowResultUtilsw. The test
 * registers itself on EventBus to capture the messages the activity posts. The list shows the
 * newest entry first and marks the entry whose downloaded path equals CallPhoneVideo as current.
 * Edit mode lets the user select rows and delete them through DeleteHistoryDialog. Deleting the
 * current show clears CallPhoneVideo and posts setCallPhone. Deleting the last row hides the list
 * and shows the empty view.
 */
package com.xy.callshow.wonderful.ui.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.media.call.core.download.VideoDownloader
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.MessageWrap
import com.xy.callshow.wonderful.bean.VideoListBean
import com.xy.callshow.wonderful.dilogw.DeleteHistoryDialog
import com.xy.callshow.wonderful.phonecallw.VideoListActivityw
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.utilw.ShowResultUtilsw
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CallHistoryActivityTest {
    /**
     * Collects the messages of posted MessageWrap events, in order.
     */
    private val posted = ArrayList<String>()
    @Subscribe fun on(e: MessageWrap) { posted += e.message }

    /**
     * The url only feeds VideoDownloader.getPath, which CallPhoneVideo is compared against.
     */
    private fun video(id: String) = VideoListBean.DataDTO().apply { this.id = id; nm = "v$id"; url = "http://127.0.0.1:1/media/$id.mp4" }

    @Test
    fun showsNewestFirstOpensEditsAndDeletesSelected() {
        listOf("1", "2", "3").forEach { ShowResultUtilsw.insertHistory(video(it)) }
        // Makes entry 2 the current show.
        MmkvUtilw.set("CallPhoneVideo", VideoDownloader.getPath(video("2").url))
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(CallHistoryActivityw::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_call_history)
        val edit = activity.findViewById<TextView>(R.id.tv_edit)
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        val shown = { v: View, id: Int -> v.findViewById<View>(id).visibility == View.VISIBLE }
        // Idling binds the rows, so row(i) below finds them.
        ShadowLooper.idleMainLooper()
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        // Entries inserted as 1, 2, 3 are listed newest first.
        assertEquals(listOf("v3", "v2", "v1"), (0..2).map { row(it).findViewById<TextView>(R.id.tv_name).text })
        assertEquals(listOf(false, true, false), (0..2).map { shown(row(it), R.id.tv_current) })

        // Tapping a row opens the pager at that row's position.
        row(1).performClick()
        val pager = Robolectric.buildActivity(VideoListActivityw::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val pages = pager.findViewById<RecyclerView>(R.id.rcv_video_list)
        assertEquals(1, pages.getChildAdapterPosition(pages.getChildAt(0)))

        edit.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("删除", edit.text)
        // In edit mode the button becomes delete and stays disabled until a row is selected.
        assertFalse(edit.isEnabled)
        assertTrue(shown(row(0), R.id.cb_select))
        // Selects v3 and v2. v2 is the current show.
        row(0).performClick()
        row(1).performClick()
        assertTrue(edit.isEnabled)
        edit.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DeleteHistoryDialog
        dialog.findViewById<View>(R.id.tv_dialog_sure).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("1"), ShowResultUtilsw.getHistoryList().map { it.id })
        // Deleting the current show clears CallPhoneVideo and posts setCallPhone exactly once.
        assertEquals("", MmkvUtilw.getString("CallPhoneVideo"))
        assertEquals(listOf("setCallPhone"), posted)
        assertEquals(1, list.adapter!!.itemCount)

        // Deleting the last entry hides both the edit button and the list, and shows ll_no_video.
        row(0).performClick()
        edit.performClick()
        (ShadowDialog.getLatestDialog() as DeleteHistoryDialog).findViewById<View>(R.id.tv_dialog_sure).performClick()
        assertEquals(View.GONE, edit.visibility)
        assertEquals(View.GONE, list.visibility)
        assertTrue(shown(activity.window.decorView, R.id.ll_no_video))
        EventBus.getDefault().unregister(this)
    }
}
