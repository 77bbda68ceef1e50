/*
 * Wires a layout's cancel and sure buttons. Every layout passed in must contain tv_dialog_cancel
 * and tv_dialog_sure, or findViewById returns null and init throws.
 */
package com.xy.callshow.wonderful.dilogw

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import com.xy.callshow.wonderful.R

/** A dialog of [layout] whose cancel button closes it and whose sure button closes it and runs [onSure]. */
abstract class SureDialog(context: Context, layout: Int) : Dialog(context) {
    protected abstract fun onSure()

    /**
     * Runs before subclass initializers, so subclass fields are only guaranteed to be set by the
     * time a button is clicked, not during this block.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
        findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            onSure()
        }
    }
}
