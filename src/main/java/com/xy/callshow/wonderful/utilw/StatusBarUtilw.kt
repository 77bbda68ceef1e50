/*
 * Adjusts views and window flags for drawing under the status bar.
 */
package com.xy.callshow.wonderful.utilw

import android.app.Activity
import android.content.Context
import android.view.View

object StatusBarUtilw {
    /** Moves a top bar below the (transparent) status bar: adds its height to the top padding and to a fixed height. */
    fun setPaddingSmart(context: Context, view: View?) {
        if (view == null) return
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The height comes from the system dimen status_bar_height, or 0 when it is not found.
        val h = if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
        val lp = view.layoutParams
        // Only a fixed positive height grows. wrap_content and match_parent are negative
        // constants, so such views grow through the padding alone. Each call adds the height
        // again.
        if (lp != null && lp.height > 0) lp.height += h
        view.setPadding(view.paddingLeft, view.paddingTop + h, view.paddingRight, view.paddingBottom)
    }

    /** Dark status bar icons (for a light top bar) when dark is true. */
    fun darkMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        // Only the light-status-bar bit changes; all other visibility flags are kept.
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
