/*
 * Throttles clicks. Each doubleClick call keeps its own last time, so views never share a throttle
 * window.
 */
package com.xy.callshow.wonderful.utilw

import android.os.SystemClock
import android.view.View

object RxUtilsw {
    interface OnEvent {
        fun onEventClick()
    }

    /** Sets a click that ignores any repeat within one second of the last handled one. */
    fun doubleClick(view: View, onEvent: OnEvent) {
        var last = 0L
        view.setOnClickListener {
            // elapsedRealtime ignores wall-clock changes. A tap 999 ms after the last handled one
            // is dropped; a tap at 1000 ms goes through.
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= 1000) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}
