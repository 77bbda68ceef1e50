/*
 * Shows search history strings in rows that each have a delete icon. A tap hands the row's string
 * to the listener set through setDeleteListener, and removing the entry is up to that listener.
 */
package com.xy.callshow.wonderful.adapterw

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.wonderful.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class SearchHiAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search) {

    private var mLinstener: Linstener? = null

    fun setDeleteListener(linstener: Linstener?) {
        mLinstener = linstener
    }

    interface Linstener {
        fun onClick(item: String)
    }

    override fun convert(holder: BaseViewHolder, item: String) {

        holder.setText(R.id.tv_item_search_title, item)

        val iv: ImageView = holder.itemView.findViewById(R.id.iv_delete)

        // Attached again on each bind so the captured string matches the row. Taps are ignored
        // while no listener is set.
        iv.onClick {
            mLinstener?.onClick(item)
        }


    }
}
