/*
 * Fetches a list of strings from the remote search service and fills the fl_jishenyiqu flow layout
 * with one tappable label per string. Tapping a label runs the fragment's handler for that index
 * and marks only that label as selected.
 */
package com.xy.callshow.wonderful.ui.ring

import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.view.children
import app.callshow.util.click
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.bean.RmSearchBean
import java.util.UUID

suspend fun RingFragment.loadRmssList() {
    try {
        val params = hashMapOf<String, Any>(
            "a" to "YOUR_APP_KEY",
            "tc" to UUID.randomUUID().toString().replace("-", "")
        )
        // Each request sends a fresh random UUID as "tc", with its dashes removed. Any exception
        // here or below, including a null data list, is caught and passed to toException.
        val res: RmSearchBean = ApiRetrofitClientw(4).service.getRmSearchList(params)
        // Old labels are cleared first, so repeated loads do not stack duplicates.
        view!!.findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
        for (index in 0 until res.data!!.size) {
            val rmView = LayoutInflater.from(requireActivity())
                .inflate(R.layout.w_flow_txt, null, false)
            val tv = rmView.findViewById<TextView>(R.id.tv_title_jiyou)
            tv.text = res?.data!![index]
            view!!.findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(rmView)
            tv.click {
                RingFragmentGetRmssListLambda(this, res, index)(it)
                // Every child is visited, so the previously selected label is cleared and only the
                // tapped one stays selected.
                requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).children.forEach {
                    if (it == rmView)
                        requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).getChildAt(index)
                            .isSelected = true
                    else it.isSelected = false
                }
            }

        }
    } catch (e: Exception) {
        toException(e)
    }
}
