/*
 * Binds column tab labels. The selection label repeats the name only for the selected column, so
 * the owner toggles isSelected and rebinds to move the highlight.
 */
package com.xy.callshow.wonderful.adapterw

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.ColumnSutBean

class ColumnSubAdapter : BaseQuickAdapter<ColumnSutBean.Data.Col, BaseViewHolder>(R.layout.tab_column_sub) {


    override fun convert(holder: BaseViewHolder, item: ColumnSutBean.Data.Col) {
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tab_name, item.name)
            // Both labels are written on every path, so a recycled tab never keeps an old
            // selection.
            if (item.isSelected) {
                holder.setText(R.id.tab_select, item.name)
            } else {
                holder.setText(R.id.tab_select, "")
            }
        } else {
            holder.setText(R.id.tab_name, "").setText(R.id.tab_select, "")
        }
    }
}
