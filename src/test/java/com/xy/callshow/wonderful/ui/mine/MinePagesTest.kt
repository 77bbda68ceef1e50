/*
 * Drives three simple screens under Robolectric: the about page's version label, the contact
 * page's copy button, the feedback form and the usage dialog. Each test builds its own activity
 * with setup(), so the tests share only the server started by ServerRule and the ContentServer
 * feedback list. The feedback test covers three cases in order: rejected empty input, a successful
 * send that closes the screen, and a send that fails once the server is stopped.
 */
package com.xy.callshow.wonderful.ui.mine

import android.content.ClipboardManager
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ServerRule
import com.xy.callshow.wonderful.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.ContentServer

@RunWith(RobolectricTestRunner::class)
class MinePagesTest {
    @get:Rule val server = ServerRule()

    @Test
    fun aboutShowsTheVersionAndContactCopiesTheNumber() {
        val about = Robolectric.buildActivity(AboutUsActivityw::class.java).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text)
        val contact = Robolectric.buildActivity(ContactActivityw::class.java).setup().get()
        contact.findViewById<View>(R.id.qqfz).performClick()
        // primaryClip is non-null only if the click stored a clip, so the !! turns a missing copy
        // into a test failure.
        val clip = contact.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("123456789", clip.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackSendsWhatWasWrittenAndShowsTheAnswer() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // The count is taken first because ContentServer.feedbacks is shared, so the expected
        // ticket number is relative: with 4 earlier entries, the toast must read #5.
        val sent = ContentServer.feedbacks.size
        // Whitespace-only text must be refused like empty text, with a toast and no post to the
        // server.
        activity.findViewById<EditText>(R.id.et_feedback).setText("  ")
        activity.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast())
        // The surrounding spaces must be trimmed before sending, as the stored content is checked
        // without them.
        activity.findViewById<EditText>(R.id.et_feedback).setText(" 来电没声音 ")
        activity.findViewById<View>(R.id.tv_send).performClick()
        // Finishing marks a completed send, so the toast and the server list are only checked
        // after it.
        waitUntil { activity.isFinishing }
        assertEquals("反馈已收到 (#${sent + 1})", ShadowToast.getTextOfLatestToast())
        assertEquals("来电没声音", ContentServer.feedbacks.last()["content"])
        assertEquals(sent + 1, ContentServer.feedbacks.size)
        val again = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.et_feedback).setText("x")
        // With the server stopped before the click, the send fails, the screen must stay open and
        // the network toast must appear.
        server.server.stop()
        again.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络连接异常！" }
        assertFalse(again.isFinishing)
    }

    @Test
    fun usageOpensAsABottomSheetAndAnimates() {
        val controller = Robolectric.buildActivity(UsageDialogActivityw::class.java).setup()
        val activity = controller.get()
        val params = activity.window.attributes
        assertEquals(Gravity.BOTTOM, params.gravity)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width)
        // The cast fails if the ImageView holds any drawable other than an AnimationDrawable.
        val anim = activity.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        assertTrue(anim.isRunning)
        // Destroying the activity must stop the animation, so it does not keep running after the
        // screen is gone.
        controller.destroy()
        assertFalse(anim.isRunning)
    }
}
