/*
 * Fills each row's single text view with one string from the adapter's list.
 */
package com.xy.callshow.wonderful.adapterw

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.wonderful.R

class SmsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sms) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_sms_des,item)
    }
}
