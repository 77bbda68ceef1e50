/*
 * Fetches the ring sub-columns and wires column taps, working on RingFragment state through
 * with(fragment). On a reply with columns, the first column becomes selected and current, the
 * adapter gets the list, and getDataList loads its rings. The click listener is set only after
 * such a reply, and any exception goes to toException.
 */
package com.xy.callshow.wonderful.ui.ring

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.bean.ColumnSutBean
import java.util.UUID

/**
 * Loads the ring columns: the first starts selected and its rings are loaded; a column tap
 * switches subId and reloads from page 0.
 */
suspend fun getDataBody(fragment: RingFragment) {
    with(fragment) {
        try {
            val map = HashMap<String, Any>()
            map["a"] = "APP_ID_PLACEHOLDER"
            // Root column of the rings (HomeFragment's video root is 318109).
            map["id"] = "318110"
            map["px"] = 0
            map["ps"] = 20
            // tc is a fresh 32-character hex string for each request: the random UUID with its
            // dashes removed.
            map["tc"] = UUID.randomUUID().toString().replace("-", "")
            val body = ApiRetrofitClientw(4).service.getColumnSub(map)
            if (body.data?.cols != null) {
                cloumnSub = body.data!!.cols!!
                // An empty cols list makes this [0] lookup throw, and the catch passes that
                // exception to toException.
                cloumnSub!![0].isSelected = true
                subId = cloumnSub!![0].id
                columnSubAdapter?.setNewInstance(cloumnSub as MutableList<ColumnSutBean.Data.Col>?)
                getDataList()
                columnSubAdapter?.setOnItemClickListener { _, _, i ->
                    subId = cloumnSub!![i].id
                    for (x in cloumnSub!!) {
                        // After this loop only columns with the tapped id are selected, and
                        // notifyDataSetChanged below redraws the highlight.
                        x.isSelected = x.id == subId
                    }
                    // Same as a pull-to-refresh: the rows are about to be replaced.
                    from = 0
                    status = "ring"
                    if (isPlaying) {
                        pause()
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    toRefreshGetData()
                    columnSubAdapter?.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            toException(e)
        }
    }
}
