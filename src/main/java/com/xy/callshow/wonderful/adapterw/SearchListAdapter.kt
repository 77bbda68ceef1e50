/*
 * Binds search result rows with the same layout and buttons as the ranked column list, but numbers
 * every row in one style. A playing row shows the sound icon instead of its position. The web
 * button and the listener button behave as in the column list.
 */
package com.xy.callshow.wonderful.adapterw

import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.ColumnListBean
import com.xy.callshow.wonderful.ui.web.WebHelper
import app.callshow.util.click

class SearchListAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.item_list) {


    private var mLinstener: Linstener? = null

    fun setSetListener(linstener: Linstener?) {
        mLinstener = linstener
    }

    interface Linstener {
        fun onClick(item: ColumnListBean.Data)
    }

    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {

        // With an empty title, the title text is not written.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_item_list_title, item.title)
        }

        if (!TextUtils.isEmpty(item.aword)) {
            holder.setText(R.id.tv_item_list_des, item.aword)
        } else {
            holder.setText(R.id.tv_item_list_des, "")
        }

        if (item.isPlaying) {
            holder.setGone(R.id.tv_item_list_pos, true)
            holder.setVisible(R.id.iv_item_list_pos, true)
            //播放中
            holder.setImageResource(R.id.iv_item_list_pos, R.drawable.call_play_sound)
        } else {
            // Clearing the image before hiding it drops the sound icon that a recycled playing row
            // may still hold.
            holder.setImageResource(R.id.iv_item_list_pos, 0)
            holder.setGone(R.id.iv_item_list_pos, true)
            holder.setVisible(R.id.tv_item_list_pos, true)
            // Position is zero-based, so the first row reads "1".
            holder.setText(R.id.tv_item_list_pos, (holder.position + 1).toString())
        }

        holder.itemView.findViewById<TextView>(R.id.tv_set_cl).click {
            WebHelper.showWeb(
                context,
                "https://iring.diyring.cc/friend/YOUR_APP_ID?wno=" + item.id,
                "szcl"
            )
        }
        holder.itemView.findViewById<TextView>(R.id.tv_set_ls).click {
            mLinstener?.onClick(item)
        }

    }
}
