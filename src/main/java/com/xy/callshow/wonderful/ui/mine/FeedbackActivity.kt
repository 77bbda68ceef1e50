/*
 * Validates the feedback box locally, posts it from a main-thread coroutine, and reports the
 * outcome in a toast. initView wires the back and send buttons. send closes the screen only when
 * the reply code is 200; every other outcome keeps the typed text on screen.
 */
package com.xy.callshow.wonderful.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.bean.FeedbackBean
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.utilw.StatusBarUtilw
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Sends the typed text to the feedback endpoint and shows the server's answer. */
class FeedbackActivity : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtilw.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_feedback_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_send).setOnClickListener { send() }
    }

    override fun initData() {
    }

    private fun send() {
        // Because of the trim, input made only of spaces or newlines counts as empty and never
        // reaches the server.
        val content = findViewById<EditText>(R.id.et_feedback).text.toString().trim()
        if (content.isEmpty()) {
            Toast.makeText(this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        // Retrofit suspend calls do not block the calling thread, so the request can start on
        // Dispatchers.Main and the toasts below run on the UI thread without switching.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = ApiRetrofitClientw(1).service.getFeedResult(FeedbackBean(content))
                // A 200 reply toasts result.data and closes the screen; any other code toasts
                // result.message and leaves the text for another try.
                val answer = if (result.code == 200) result.data else result.message
                Toast.makeText(this@FeedbackActivity, answer, Toast.LENGTH_SHORT).show()
                if (result.code == 200) finish()
            } catch (e: Exception) {
                Toast.makeText(this@FeedbackActivity, "网络连接异常！", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
