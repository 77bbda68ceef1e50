package com.xy.callshow.wonderful.dilogw

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import com.xy.callshow.wonderful.R

/** Confirms deleting the selected call-show history. */
class DeleteHistoryDialog(context: Context) : Dialog(context) {
    interface OnSelectButtonListener {
        fun sure()
    }

    private var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete_history)
        findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.sure()
        }
    }
}
