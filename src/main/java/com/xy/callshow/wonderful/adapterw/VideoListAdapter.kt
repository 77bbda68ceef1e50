/*
 * Fills the home grid through BaseQuickAdapter's convert and loads each cover with Glide.
 */
package com.xy.callshow.wonderful.adapterw

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.media.call.core.download.VideoDownloader
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.VideoListBean
import com.xy.callshow.wonderful.utilw.MmkvUtilw

/** Home grid: cover, name, and a mark on the video that is the current call show. */
class VideoListAdapter : BaseQuickAdapter<VideoListBean.DataDTO, BaseViewHolder>(R.layout.item_video_grid) {

    override fun convert(holder: BaseViewHolder, item: VideoListBean.DataDTO) {
        Glide.with(context).load(item.pvurl).into(holder.getView<ImageView>(R.id.iv_cover))
        holder.setText(R.id.tv_name, item.nm)
        // setGone hides the mark unless the URL's download path equals the stored "CallPhoneVideo"
        // path. A null url hashes as "null", so it matches only a path stored for that text.
        holder.setGone(R.id.tv_current, VideoDownloader.getPath(item.url) != MmkvUtilw.getString("CallPhoneVideo"))
    }
}
