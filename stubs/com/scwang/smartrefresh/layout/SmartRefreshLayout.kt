// Stands in for SmartRefreshLayout 1.x: a plain FrameLayout around its content view. A pull down at
// the top fires onRefresh, a pull up at the bottom fires onLoadMore (no animation); autoRefresh() and
// autoLoadMore() fire them from code.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Has only the AttributeSet constructor; the library also offers one taking just a Context.
 */
class SmartRefreshLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), RefreshLayout {
    private var listener: OnRefreshLoadMoreListener? = null
    private var downY = 0f
    var isRefreshing = false
        private set
    var isLoading = false
        private set
    private var enableLoadMore = true

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout {
        this.listener = listener
        return this
    }

    fun finishRefresh(): RefreshLayout {
        isRefreshing = false
        return this
    }

    fun finishLoadMore(): RefreshLayout {
        isLoading = false
        return this
    }

    fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        enableLoadMore = enabled
        return this
    }

    fun autoRefresh(): Boolean {
        if (isRefreshing || isLoading) return false
        isRefreshing = true
        // The listener runs before autoRefresh returns; the library calls it once its header
        // animation reaches the refreshing state.
        listener?.onRefresh(this)
        return true
    }

    fun autoLoadMore(): Boolean {
        if (!enableLoadMore || isRefreshing || isLoading) return false
        isLoading = true
        listener?.onLoadMore(this)
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP -> {
                val dy = ev.y - downY
                val content = getChildAt(0)
                val slop = 60 * resources.displayMetrics.density
                if (dy > slop && content?.canScrollVertically(-1) == false) autoRefresh()
                else if (dy < -slop && content?.canScrollVertically(1) == false) autoLoadMore()
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
