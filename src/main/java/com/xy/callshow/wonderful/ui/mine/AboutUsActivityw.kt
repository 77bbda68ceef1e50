/*
 * Shows the about screen: the back arrow closes the activity, the top bar gets status-bar padding,
 * and the version label is filled from the app's version name.
 */
package com.xy.callshow.wonderful.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorvonix.ok.utils.AppUtils
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.utilw.StatusBarUtilw

class AboutUsActivityw : BaseActivity() {

    override fun initData() {
        StatusBarUtilw.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // Prefixes the version name with V, so a version name of 1.2.0 is shown as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${AppUtils.getAppVersionName()}"
    }

    override fun initView(bundle: Bundle?) {
        // 返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_about_us
    }

}
