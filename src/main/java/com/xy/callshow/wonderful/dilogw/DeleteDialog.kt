/*
 * Passes the confirm press to OnClickListen.onClickAgree, and type 1 swaps in the final-warning
 * text.
 */
package com.xy.callshow.wonderful.dilogw

import android.content.Context
import android.widget.TextView
import com.xy.callshow.wonderful.R

/** Account deregistration: type 0 the first confirmation, type 1 the final one. */
class DeleteDialog(context: Context, type: Int) : SureDialog(context, R.layout.dialog_delete) {
    interface OnClickListen {
        fun onClickAgree()
    }

    private var listen: OnClickListen? = null

    fun setSurekListen(listen: OnClickListen?) {
        this.listen = listen
    }

    init {
        // Runs after SureDialog's init, so the layout is already set and the view exists. Any type
        // other than 1 keeps the layout's own text.
        if (type == 1) findViewById<TextView>(R.id.tv_dialog_content).text = "注销后数据无法恢复，请再次确认是否注销"
    }

    override fun onSure() {
        listen?.onClickAgree()
    }
}
