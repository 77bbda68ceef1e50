/*
 * Loads one page of up to 20 column items for subId, starting at from, through a suspend network
 * call, and merges it into columnList and columnListAdapter. A from of 0 replaces the list and
 * ends pull-to-refresh; any other value appends and ends load-more. After each successful load it
 * installs the row tap handler, which toggles audio playback and the per-item isPlaying flags, and
 * a listener that stores the bean in mAudioBean before checkAndRequestPermission. A failure other
 * than cancellation still ends the refresh animation, then goes to toException.
 */
package com.xy.callshow.wonderful.ui.ring

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.adapterw.ColumnListAdapter
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.bean.ColumnListBean
import java.util.UUID
import java.util.concurrent.CancellationException

suspend fun RingFragment.loadDataList() {
    try {
        val data: HashMap<String, Any?> = HashMap()
        data.put("a", "APP_ID_PLACEHOLDER")
        data.put("id", subId!!)
        data.put("px", from)
        data.put("ps", 20)
        // tc is a fresh random UUID with its dashes removed (32 hex characters), so each request
        // carries a different value.
        val tc = UUID.randomUUID().toString().run { replace("-", "") }
        data.put("tc", tc)
        val donbean = ApiRetrofitClientw(4).service.getColumnList(data)
        //结束加载动画
        if (from == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        }
        // A null data list leaves the list and listeners untouched; the animation has already been
        // stopped above.
        donbean.data ?: return
        // Example: a page of 13 items turns load-more off, while a full page of 20 keeps it on.
        if (donbean.data!!.size < 20) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        }
        if (from == 0) {
            columnList = donbean.data as MutableList<ColumnListBean.Data>
            columnListAdapter?.setNewInstance(columnList)
        } else {
            columnList.addAll(donbean.data as MutableList<ColumnListBean.Data>)
            columnListAdapter?.setList(columnList)
        }
        columnListAdapter!!.run {
            setOnItemClickListener { adapter, view, i ->
                if (isPlaying && mPosition == i) {
                    pause()
                    columnList.forEach { data ->
                        data.isPlaying = false
                    }
                    columnListAdapter?.notifyDataSetChanged()
                } else {
                    type = 0
                    play(columnList[i].audiourl)
                    columnList.forEach { data ->
                        data.isPlaying = data.id == columnList[i].id
                    }
                    columnListAdapter?.notifyDataSetChanged()
                }
                mPosition = i
            }
            setSetListener(object : ColumnListAdapter.Linstener {
                override fun onClick(bean: ColumnListBean.Data) {
                    mAudioBean = bean
                    checkAndRequestPermission()
                }
            })
        }

    } catch (e: Exception) {
        // A request cancelled with the view leaves the gone view alone.
        if (e is CancellationException) return
        if (from == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        }
        toException(e)
    }
}
