/*
 * Contact screen: the back arrow finishes the activity and the top bar gets status-bar padding.
 * The handler passed to 蠶鱅鼕 on the qqfz view copies a fixed number string to the clipboard.
 */
package com.xy.callshow.wonderful.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.utilw.StatusBarUtilw

import u7ac8u7229.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.蠶鱅鼕

class ContactActivityw : BaseActivity() {

    override fun initData() {
        findViewById<TextView>(R.id.qqfz).蠶鱅鼕 {
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The label only describes the clip; the text placed on the clipboard is the fixed
            // string.
            val clipData = ClipData.newPlainText("Label", "123456789")
            cmb.setPrimaryClip(clipData)
            // Confirms the copy with a short toast built from the application context.
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initView(bundle: Bundle?) {
        StatusBarUtilw.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_contact_top))
        // 返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_contact
    }

}
