/*
 * Checks HomeFragment against the ServerRule backend. Categories load first, then pages of videos
 * into a two-column grid. A load more appends to the list, and a page shorter than ten ends
 * paging. The offline and unreachable cases show ll_no_network. In the leaving test, the activity
 * is destroyed while a load is still running, and the test watches for any uncaught exception.
 */
package com.xy.callshow.wonderful.ui.home

import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ServerRule
import com.xy.callshow.wonderful.ui.MainActivity
import com.xy.callshow.wonderful.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule val server = ServerRule()

    /**
     * At launch the home fragment is the only one, so single() finds it.
     */
    private fun home(): Pair<MainActivity, HomeFragment> {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return a to a.supportFragmentManager.fragments.single() as HomeFragment
    }

    /** Categories and videos, with the category left out and paging that stops on a short page. */
    @Test
    fun categoriesGridAndPaging() {
        val (a, home) = home()
        val grid = a.findViewById<RecyclerView>(R.id.rcv_video)
        val count = { grid.adapter!!.itemCount }
        // The first page holds 10 videos.
        waitUntil { count() == 10 }
        assertEquals(listOf("热门", "风景", "搞笑"), home.videoSub!!.map { it.name })
        // Only the first category starts selected.
        assertEquals(listOf(true, false, false), home.videoSub!!.map { it.selected })
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)

        val subs = a.findViewById<RecyclerView>(R.id.rcv_sub)
        // Tapping the second category selects it and replaces the list with its 4 videos.
        subs.getChildAt(1).performClick()
        waitUntil { count() == 4 }
        assertEquals(listOf(false, true, false), home.videoSub!!.map { it.selected })
        assertEquals("v301", home.videoList[0].id)

        subs.getChildAt(0).performClick()
        waitUntil { count() == 10 }
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Load more appends 3 videos, 10 + 3 = 13. A page shorter than 10 ends paging, so the next
        // autoLoadMore returns false.
        refresh.autoLoadMore()
        waitUntil { count() == 13 && !refresh.isLoading }
        assertFalse(refresh.autoLoadMore())
        // Index 9 is the last video of page one and index 10 is the first one appended.
        assertEquals(listOf("v110", "v111"), home.videoList.slice(9..10).map { it.id })

        refresh.autoRefresh()
        // Refresh goes back to the first 10 videos and resets from to 0.
        waitUntil { count() == 10 && !refresh.isRefreshing }
        assertEquals(0, home.from)
    }

    /** Unreachable server: the no-network view, as when offline. */
    @Test
    fun unreachableServerShowsNoNetwork() {
        // The server stops before MainActivity is built, so the first request fails.
        server.server.stop()
        val (a, _) = home()
        waitUntil { a.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
    }

    /** Leaving while a list page loads: the cancelled request leaves the gone view alone. */
    @Test
    fun leavingWhileAListLoadsIsQuiet() {
        val uncaught = ArrayList<Throwable>()
        // Collects exceptions thrown on this thread, which runs the main looper.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
            val home = ctl.get().supportFragmentManager.fragments.single() as HomeFragment
            // Once the categories have arrived, the list request is the one in flight.
            waitUntil { home.videoSub != null }
            ctl.pause().stop().destroy()
            // Gives the request time to finish after destroy; idling then runs whatever it posted
            // to the main looper.
            Thread.sleep(300)
            shadowOf(ctl.get().mainLooper).idle()
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            // Restores the default handler even if an assertion fails.
            Thread.currentThread().uncaughtExceptionHandler = null
        }
    }

    /** Offline: the no-network view, a toast on retry while offline, a reload once online. */
    @Test
    fun noNetworkAndRetry() {
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // Saves the real network info so it can be restored for the retry.
        val net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        val (a, _) = home()
        val none = a.findViewById<View>(R.id.ll_no_network)
        assertEquals(View.VISIBLE, none.visibility)
        a.findViewById<View>(R.id.tv_try_again).performClick()
        // Retrying while still offline only shows a toast.
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())

        cm.setActiveNetworkInfo(net)
        // Two seconds pass before the next tap.
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(2))
        a.findViewById<View>(R.id.tv_try_again).performClick()
        // Once online, the retry hides ll_no_network at once, and the list then reloads its 10
        // videos.
        assertEquals(View.GONE, none.visibility)
        waitUntil { a.findViewById<RecyclerView>(R.id.rcv_video).adapter!!.itemCount == 10 }
    }
}
