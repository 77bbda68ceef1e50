/*
 * Toggles playback for a tapped search result. Tapping the row that is already playing pauses it,
 * and tapping any other row plays its audio. The playing flags on both lists are then updated.
 */
package com.xy.callshow.wonderful.ui.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class RingSearchItemClickListener(private val loader: RingSearchListLoader) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val fragment = loader.fragment
        // Both conditions must hold, so tapping the same row while paused plays it again.
        if (fragment.isPlaying && fragment.mSearchPosition == position) {
            fragment.pause()
            for (i in fragment.searchList.indices) {
                fragment.searchList[i].isPlaying = false
            }
            fragment.searchListAdapter?.notifyDataSetChanged()
        } else {
            fragment.type = 1
            fragment.play(fragment.searchList[position].audiourl)
            for (i in fragment.searchList.indices) {
                // Rows are matched by id, so only rows sharing the tapped row's id are marked
                // playing.
                fragment.searchList[i].isPlaying =
                    fragment.searchList[i].id == fragment.searchList[position].id
            }
            fragment.searchListAdapter?.notifyDataSetChanged()
            // Column-list flags are cleared so that no column item also shows as playing.
            for (i in fragment.columnList.indices) {
                fragment.columnList[i].isPlaying = false
            }
            fragment.columnListAdapter?.notifyDataSetChanged()
        }
        // The position is set in both branches, so the next tap is compared against this row.
        fragment.mSearchPosition = position
    }
}
