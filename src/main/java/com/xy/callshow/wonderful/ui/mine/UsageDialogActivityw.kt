/*
 * Shows a usage-instructions screen as a full-width panel anchored to the bottom of the window,
 * and plays the frame animation of its image. The animation is started in onCreate and stopped in
 * onDestroy if it is still running.
 */
package com.xy.callshow.wonderful.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.xy.callshow.wonderful.R

/**
 * 使用说明 弹窗
 */
class UsageDialogActivityw : AppCompatActivity() {
    private var drawable:AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_usage_w)
        window.setGravity(Gravity.BOTTOM) //设置显示的位置
        val params = window.attributes
        // Full width and wrap-content height make the window sit at the bottom like a sheet.
        params.width = WindowManager.LayoutParams.MATCH_PARENT //设置宽度充满屏幕
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        val im:ImageView = findViewById(R.id.iv_usage_anim)
        // The cast requires the layout to give iv_usage_anim an AnimationDrawable, or onCreate
        // throws.
        drawable= im.drawable as AnimationDrawable
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (drawable!= null && drawable!!.isRunning){
            drawable!!.stop()
        }
    }
}
