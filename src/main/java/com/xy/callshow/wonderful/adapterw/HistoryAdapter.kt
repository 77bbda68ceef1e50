/*
 * Binds history rows to a cover, a name, a current-video mark and an optional check box. Taps go
 * either to selection or to the item listener, depending on edit mode. Selection lives on each
 * item's isSelected, so it survives scrolling and holder reuse. The check-box listener is told the
 * item's id after that flag has been written.
 */
package com.xy.callshow.wonderful.adapterw

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.media.call.core.download.VideoDownloader
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.VideoListBean
import com.xy.callshow.wonderful.utilw.MmkvUtilw

/**
 * Call-show history grid. setCanEdit(false) enters edit mode (CallHistoryActivityw passes its own
 * "next tap starts editing" flag): each row then shows a check box that marks it selected.
 */
class HistoryAdapter(private val context: Context, private val list: MutableList<VideoListBean.DataDTO>) :
    RecyclerView.Adapter<HistoryAdapter.Holder>() {
    private var editing = false
    private var checkBoxListener: OnCheckBoxClickListener? = null
    private var itemListener: OnItemClickListener? = null

    interface OnCheckBoxClickListener {
        fun onItemClick(id: String, box: CheckBox)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setCanEdit(canEdit: Boolean) {
        // Stores the inverse: setCanEdit(false) turns editing on and setCanEdit(true) turns it
        // off. Rows show the change only when they are rebound.
        editing = !canEdit
    }

    fun setOnCheckBoxClickListener(listener: OnCheckBoxClickListener) {
        checkBoxListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemListener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_cover)
        val name: TextView = view.findViewById(R.id.tv_name)
        val current: TextView = view.findViewById(R.id.tv_current)
        val box: CheckBox = view.findViewById(R.id.cb_select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        Glide.with(context).load(item.pvurl).into(holder.cover)
        holder.name.text = item.nm
        // Marks the row whose download path equals the path stored under "CallPhoneVideo", the
        // same test VideoListAdapter uses.
        holder.current.visibility =
            if (VideoDownloader.getPath(item.url) == MmkvUtilw.getString("CallPhoneVideo")) View.VISIBLE else View.GONE
        holder.box.visibility = if (editing) View.VISIBLE else View.GONE
        // Holders are reused, so every bind restores the box from the item; a null isSelected
        // shows as unchecked.
        holder.box.isChecked = item.isSelected == true
        holder.box.setOnClickListener {
            // The box has already toggled before this listener runs, so isChecked holds the new
            // state.
            item.isSelected = holder.box.isChecked
            checkBoxListener?.onItemClick(item.id.toString(), holder.box)
        }
        holder.itemView.setOnClickListener {
            // In edit mode a row tap goes through the box's performClick, which toggles it and
            // runs the same listener. bindingAdapterPosition can be NO_POSITION (-1) while a row
            // is being removed.
            if (editing) holder.box.performClick()
            else itemListener?.onItemClick(it, holder.bindingAdapterPosition)
        }
    }
}
