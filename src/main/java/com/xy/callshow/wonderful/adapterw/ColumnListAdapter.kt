/*
 * Binds ranked list rows from ColumnListBean.Data, showing a title and description with fallbacks,
 * either a rank number or a playing icon, and two action buttons. The playing flag is read on each
 * bind, so to move the icon the owner must update the items and rebind. One button opens a web
 * page for the item through WebHelper. The other hands the item to the listener given to
 * setSetListener.
 */
package com.xy.callshow.wonderful.adapterw

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.ColumnListBean
import com.xy.callshow.wonderful.ui.web.WebHelper
import app.callshow.util.click

class ColumnListAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.item_list) {

    /**
     * Null until setSetListener is called, and taps on the set button do nothing while it is null.
     */
    private var mLinstener: Linstener? = null

    fun setSetListener(linstener: Linstener?) {
        mLinstener = linstener
    }

    interface Linstener {
        fun onClick(item: ColumnListBean.Data)
    }

    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {

        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_item_list_title, item.title)
        } else {
            holder.setText(R.id.tv_item_list_title, "无标题")
        }

        if (!TextUtils.isEmpty(item.aword)) {
            holder.setText(R.id.tv_item_list_des, item.aword)
        } else {
            holder.setText(R.id.tv_item_list_des, "")
        }

        // Playing rows swap the rank number for the sound icon. Each branch sets both views, so a
        // recycled row never keeps the other state's view.
        if (item.isPlaying) {
            holder.setGone(R.id.tv_item_list_pos, true)
            holder.setVisible(R.id.iv_item_list_pos, true)
            holder.setImageResource(R.id.iv_item_list_pos, R.drawable.call_play_sound)
        } else {
            holder.setGone(R.id.iv_item_list_pos, true)
            // The first three positions each get their own colour and all later rows share one.
            // Position is zero-based, so position 1 shows "2".
            if (holder.position == 0) {
                holder.setVisible(R.id.tv_item_list_pos, true).setText(R.id.tv_item_list_pos, (holder.position + 1).toString())
                    .setTextColor(R.id.tv_item_list_pos, Color.parseColor("#E12F2F"))
            } else if (holder.position == 1) {
                holder.setVisible(R.id.tv_item_list_pos, true).setText(R.id.tv_item_list_pos, (holder.position + 1).toString())
                    .setTextColor(R.id.tv_item_list_pos, Color.parseColor("#EB5F00"))
            } else if (holder.position == 2) {
                holder.setVisible(R.id.tv_item_list_pos, true).setText(R.id.tv_item_list_pos, (holder.position + 1).toString())
                    .setTextColor(R.id.tv_item_list_pos, Color.parseColor("#FFD445"))
            } else {
                holder.setVisible(R.id.tv_item_list_pos, true).setText(R.id.tv_item_list_pos, (holder.position + 1).toString())
                    .setTextColor(R.id.tv_item_list_pos, Color.parseColor("#666666"))
            }
        }



        // Listeners are attached again on every bind, so each one captures the item now shown and
        // not the item the recycled view first held. The item id is appended to the web page
        // address.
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
