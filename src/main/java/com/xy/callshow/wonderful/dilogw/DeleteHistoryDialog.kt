/*
 * Passes the confirm press from SureDialog to an optional OnSelectButtonListener. The dialog is
 * already dismissed when sure() runs, and with no listener nothing else happens.
 */
package com.xy.callshow.wonderful.dilogw

import android.content.Context
import com.xy.callshow.wonderful.R

/** Confirms deleting the selected call-show history. */
class DeleteHistoryDialog(context: Context) : SureDialog(context, R.layout.dialog_delete_history) {
    interface OnSelectButtonListener {
        fun sure()
    }

    private var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun onSure() {
        listener?.sure()
    }
}
