package com.xy.callshow.wonderful.dilogw

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import com.xy.callshow.wonderful.R

/** Confirms clearing the cache. */
class DeleteCacheDialog(context: Context) : Dialog(context) {
    interface Linsten {
        fun onClick()
    }

    private var listen: Linsten? = null

    fun setSuListen(listen: Linsten?) {
        this.listen = listen
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete_cache)
        findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listen?.onClick()
        }
    }
}
