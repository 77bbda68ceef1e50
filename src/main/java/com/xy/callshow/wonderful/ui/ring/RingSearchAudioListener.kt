/*
 * Search-list audio taps store the chosen item on the fragment, then start the fragment's
 * permission check.
 */
package com.xy.callshow.wonderful.ui.ring

import com.xy.callshow.wonderful.adapterw.SearchListAdapter
import com.xy.callshow.wonderful.bean.ColumnListBean

class RingSearchAudioListener(private val loader: RingSearchListLoader) : SearchListAdapter.Linstener {
    override fun onClick(bean: ColumnListBean.Data) {
        loader.fragment.mAudioBean = bean
        loader.fragment.checkAndRequestPermission()
    }
}
