/*
 * Open base RecyclerView holder that adds nothing beyond the wrapped item view.
 */
package com.xy.callshow.wonderful.adapterw

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseRecViewHolder(view: View) : RecyclerView.ViewHolder(view) {

}
