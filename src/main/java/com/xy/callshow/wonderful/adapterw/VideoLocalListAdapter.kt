/*
 * Shows on-device videos in the shared grid layout, with Glide loading each content Uri.
 */
package com.xy.callshow.wonderful.adapterw

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.VideoInfo

/** Local clips: a frame of the video and its length in seconds. */
class VideoLocalListAdapter : BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_video_grid) {

    override fun convert(holder: BaseViewHolder, item: VideoInfo) {
        Glide.with(context).load(item.contentUri).into(holder.getView<ImageView>(R.id.iv_cover))
        // Divides the duration by 1000 using integer division, so the remainder is dropped: 65432
        // gives "65s".
        holder.setText(R.id.tv_name, "${item.duration / 1000}s")
    }
}
