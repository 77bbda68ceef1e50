/*
 * Lists fixed reply texts. A tap sends the chosen text to the caller as an SMS, confirms with a
 * toast and closes the dialog; cancel just closes it.
 */
package com.xy.callshow.wonderful.dilogw

import android.app.Activity
import android.app.Dialog
import android.telephony.SmsManager
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.adapterw.SmsAdapter

/** Quick replies to the caller: the tapped one is sent by SMS to [phone]. */
class SmsDialog(activity: Activity, phone: String?) : Dialog(activity) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_sms)
        val adapter = SmsAdapter()
        findViewById<RecyclerView>(R.id.rcv_dialog_sms).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        adapter.setNewInstance(mutableListOf("现在不方便接听，稍后给你回电。", "我正在开会，稍后联系你。", "我在开车，稍后回电。", "有什么事请发短信给我。"))
        // position indexes adapter.data, which is the list just passed to setNewInstance.
        adapter.setOnItemClickListener { _, _, position ->
            SmsManager.getDefault().sendTextMessage(phone, null, adapter.data[position], null, null)
            Toast.makeText(activity, "短信已发送", Toast.LENGTH_SHORT).show()
            dismiss()
        }
        findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
    }
}
