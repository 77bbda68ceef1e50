/*
 * Passes SureDialog's confirm press to an optional Linsten; with no listener set, the dialog
 * simply closes.
 */
package com.xy.callshow.wonderful.dilogw

import android.content.Context
import com.xy.callshow.wonderful.R

/** Confirms clearing the cache. */
class DeleteCacheDialog(context: Context) : SureDialog(context, R.layout.dialog_delete_cache) {
    interface Linsten {
        fun onClick()
    }

    private var listen: Linsten? = null

    fun setSuListen(listen: Linsten?) {
        this.listen = listen
    }

    override fun onSure() {
        listen?.onClick()
    }
}
