/*
 * Acts as the tap handler for one suggestion word. It hides the keyboard and puts the word into
 * searchContent and the search field. It saves the word to history and rebinds the history list.
 * Then it stops playback and sets status to "flow" before running the search. The index i is fixed
 * at construction, so rmSearchBean.data must still hold more than i entries when tapped.
 */
package com.xy.callshow.wonderful.ui.ring

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.RmSearchBean

/**
 * Handles a tap on the suggestion at index i of rmSearchBean's words.
 */
class RingFragmentGetRmssListLambda(
    private val fragment: RingFragment,
    private val rmSearchBean: RmSearchBean,
    private val i: Int,
) : (TextView?) -> Unit {
    override fun invoke(label: TextView?) {
        fragment.toHideSoft()
        val keyword = rmSearchBean.data!![i]
        fragment.searchContent = keyword
        fragment.requireView().findViewById<EditText>(R.id.ring_r)
            .setText(Editable.Factory.getInstance().newEditable(keyword))
        //记录当前搜索记录
        fragment.searchHiUtilsw!!.insertHistory(keyword)
        //搜索历史显示
        val historyList = fragment.searchHiUtilsw!!.historyList
        if (historyList.size <= 0) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.VISIBLE
            // reverse() flips historyList in place before it goes to the adapter, so the adapter
            // receives the reversed order.
            historyList.reverse()
            fragment.searchHiAdapter?.run {
                setNewInstance(historyList)
                notifyDataSetChanged()
            }
            fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                .adapter = fragment.searchHiAdapter
        }
        // Status and pause are set before toRefreshSearchData, so the search starts with status
        // already "flow" and playback stopped.
        fragment.status = "flow"
        if (fragment.isPlaying) {
            fragment.pause()
        }
        fragment.toRefreshSearchData()
    }

}
