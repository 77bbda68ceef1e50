// Stands in for the view accessors the Kotlin Android Extensions plugin generated for layout activity_giva2.
package kotlinx.android.synthetic.main.activity_giva2

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.xy.callshow.wonderful.R

/**
 * Each read calls findViewById again, where the plugin caches found views per activity.
 */
val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
