/*
 * Checks MainActivity's bottom tabs. Home is selected at launch. A tab's fragment is added the
 * first time that tab is tapped and only hidden or shown afterwards. Recreation restores the
 * fragments that existed before it. Each tap commits a fragment transaction, so the tests idle the
 * main looper before inspecting supportFragmentManager. The back test needs two presses, with the
 * clock not moving between them, to finish the activity.
 */
package com.xy.callshow.wonderful.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ui.home.HomeFragment
import com.xy.callshow.wonderful.ui.mine.MineFragment
import com.xy.callshow.wonderful.ui.ring.RingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnHomeAndSwitchesTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda, so each call re-reads the fragment list after transactions commit.
        val fragments = { activity.supportFragmentManager.fragments }
        assertTrue(activity.findViewById<LinearLayout>(R.id.ll_one).isSelected)
        assertEquals(ContextCompat.getColor(activity, R.color.title), activity.findViewById<TextView>(R.id.tv_one).currentTextColor)
        // The ll_two tab is hidden, so only the one, three and four tabs can be tapped.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_two).visibility)
        assertTrue(fragments().single() is HomeFragment)

        activity.findViewById<View>(R.id.ll_three).performClick()
        // Idling commits the fragment transaction the tap queued.
        ShadowLooper.idleMainLooper()
        val ring = fragments().single { it is RingFragment }
        assertFalse(ring.isHidden)
        // The earlier fragment is hidden, not removed.
        assertTrue(fragments().single { it is HomeFragment }.isHidden)

        activity.findViewById<View>(R.id.ll_four).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ring.isHidden)
        val mine = fragments().single { it is MineFragment }
        assertFalse(mine.isHidden)
        assertFalse(activity.findViewById<LinearLayout>(R.id.ll_one).isSelected)

        // Tapping the tab that is already shown adds nothing, so there are still three fragments.
        activity.findViewById<View>(R.id.ll_four).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(mine.isHidden)
        assertEquals(3, fragments().size)
    }

    @Test
    fun recreateKeepsOneFragmentPerTabAndShowsHome() {
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        ctl.get().findViewById<View>(R.id.ll_three).performClick()
        ShadowLooper.idleMainLooper()
        // Recreating restores Home and Ring from saved state, with Home shown again and Ring
        // hidden.
        val activity = ctl.recreate().get()
        ShadowLooper.idleMainLooper()
        val fragments = activity.supportFragmentManager.fragments
        assertEquals(2, fragments.size)
        assertFalse(fragments.single { it is HomeFragment }.isHidden)
        assertTrue(fragments.single { it is RingFragment }.isHidden)
        assertTrue(activity.findViewById<LinearLayout>(R.id.ll_one).isSelected)
        activity.findViewById<View>(R.id.ll_three).performClick()
        ShadowLooper.idleMainLooper()
        // Tapping the third tab reuses the restored Ring fragment instead of adding a second one.
        assertEquals(2, activity.supportFragmentManager.fragments.size)
        assertFalse(activity.supportFragmentManager.fragments.single { it is RingFragment }.isHidden)
    }

    @Test
    fun backTwiceWithinTwoSecondsFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first back only shows the exit toast. The clock does not move before the second
        // back, so that one falls within two seconds and finishes.
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
