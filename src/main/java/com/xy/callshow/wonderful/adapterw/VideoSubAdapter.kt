/*
 * Renders category tabs through BaseQuickAdapter. Whether a tab shows as selected depends only on
 * the item's selected flag.
 */
package com.xy.callshow.wonderful.adapterw

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.VideoSubBean

/** Video category tabs; the selected tab shows its name in tab_select. */
class VideoSubAdapter : BaseQuickAdapter<VideoSubBean.DataDTO.ColsDTO, BaseViewHolder>(R.layout.tab_column_sub) {

    override fun convert(holder: BaseViewHolder, item: VideoSubBean.DataDTO.ColsDTO) {
        // Items with a null or empty name are skipped entirely, so both texts stay as the holder
        // last had them.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tab_name, item.name)
            holder.setText(R.id.tab_select, if (item.selected == true) item.name else "")
        }
    }
}
