/*
 * RecyclerView calls onCreateViewHolder, which records the parent and its context before calling
 * the subclass's onCreateHolder. Subclasses then inflate row views with getViewByRes, and each
 * bind passes the row's item, or null when there is no list, to onHolder.
 */
package com.xy.callshow.wonderful.adapterw

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a list: subclasses create holders with getViewByRes and bind each row
 * in onHolder.
 */
abstract class BaseRecAdapter<T, VH : RecyclerView.ViewHolder>(private val data: List<T>?) :
    RecyclerView.Adapter<VH>() {
    lateinit var context: Context
    private var parent: ViewGroup? = null

    abstract fun onCreateHolder(): VH

    abstract fun onHolder(holder: VH?, bean: T?, position: Int)

    /**
     * Works only inside or after onCreateHolder: before the first onCreateViewHolder, context is
     * uninitialised and throws. The view is inflated without attaching, so RecyclerView adds it
     * itself.
     */
    fun getViewByRes(res: Int): View = LayoutInflater.from(context).inflate(res, parent, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        this.parent = parent
        return onCreateHolder()
    }

    override fun onBindViewHolder(holder: VH, position: Int) = onHolder(holder, data?.get(position), position)

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = data?.size ?: 0
}
