/*
 * Drives every screen's startup in a fixed order: a transparent edge-to-edge status bar, the
 * subclass layout, registration with XIActivityUtil, then initView and initData.
 */
package com.xy.callshow.wonderful.ui.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.xy.callshow.wonderful.utilw.XIActivityUtil

abstract class BaseActivity : AppCompatActivity() {
    abstract fun setLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 沉浸式状态栏: content draws under it, screens pad their top bar with StatusBarUtilw.setPaddingSmart
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // initView runs after this, so it can find views in the layout.
        setContentView(setLayoutId())
        XIActivityUtil.INSTANCE.addActivity(this)
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        // Removed before super.onDestroy, pairing each add made in onCreate.
        XIActivityUtil.INSTANCE.removeActivity(this)
        super.onDestroy()
    }
}
