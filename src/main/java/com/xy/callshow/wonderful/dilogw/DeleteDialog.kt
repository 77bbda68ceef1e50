package com.xy.callshow.wonderful.dilogw

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.xy.callshow.wonderful.R

/** Account deregistration: type 0 the first confirmation, type 1 the final one. */
class DeleteDialog(context: Context, type: Int) : Dialog(context) {
    interface OnClickListen {
        fun onClickAgree()
    }

    private var listen: OnClickListen? = null

    fun setSurekListen(listen: OnClickListen?) {
        this.listen = listen
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete)
        if (type == 1) findViewById<TextView>(R.id.tv_dialog_content).text = "注销后数据无法恢复，请再次确认是否注销"
        findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listen?.onClickAgree()
        }
    }
}
