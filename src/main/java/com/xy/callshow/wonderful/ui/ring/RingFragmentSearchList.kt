/*
 * Loads one page of ringtone search results for RingFragment and shows them in the search list.
 * Each call sends searchContent with searchFrom and a page size of 20. Then it stops the refresh
 * or load-more spinner, shows a "not found" message or fills the adapter, and turns load-more on
 * or off. searchFrom being 0 marks a fresh search, which replaces searchList. Any other value
 * appends to it.
 */
package com.xy.callshow.wonderful.ui.ring

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvonix.ok.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.bean.ColumnListBean
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Must run while the fragment has a view, since every step reads views through requireView().
 */
suspend fun RingFragment.loadSearchList() {
   try {
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        val map = hashMapOf<String, Any?>()
        map["a"] = "APP_KEY_PLACEHOLDER"
        // searchContent must be set before the call, or the non-null assertion throws into the
        // catch below.
        map["w"] = searchContent!!
        map["px"] = searchFrom
        map["ps"] = 20

        // A fresh random 32-character hex token is sent with each request.
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val bean = ApiRetrofitClientw(4).service
            .getSearchLbList(map)

        // The spinner is stopped before the result is checked, so it stops for empty and full
        // pages alike.
        if (searchFrom == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
        }

        // Only a first page with no data counts as "nothing found". The list is hidden and the
        // message names the search text.
        if(searchFrom == 0 && bean.data==null){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.wss).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.wss).text = "未搜索到" + searchContent + "铃声"
            return
        }
        LogUtils.e("get search list " + bean.data?.size)
        // A page shorter than the page size ends paging. For example, 13 items turns load-more
        // off, and exactly 20 keeps it on.
        if (bean.data!!.size < 20) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(
            false
        )
        else
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(
                true
            )
        if (searchFrom == 0) {
            // On a fresh search, the returned list object itself becomes searchList, and later
            // pages are appended to it.
            searchList = bean.data as MutableList<ColumnListBean.Data>
            searchListAdapter?.setNewInstance(searchList)
        } else {
            searchList.addAll(bean.data as MutableList<ColumnListBean.Data>)
            searchListAdapter?.setList(searchList)
        }

        // Item and audio listeners are rebuilt after every page, each time around a new loader
        // bound to this fragment.
        val loader = RingSearchListLoader(this)
        searchListAdapter!!.setOnItemClickListener(RingSearchItemClickListener(loader))
        searchListAdapter!!.setSetListener(RingSearchAudioListener(loader))
    } catch (e: Exception) {
       // A request cancelled with the view leaves the gone view alone.
       if (e is CancellationException) return
       // For any other error, the spinner that matches the request kind is stopped before
       // toException reports the error.
       if (searchFrom == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
        }
        toException(e)
    }
}
