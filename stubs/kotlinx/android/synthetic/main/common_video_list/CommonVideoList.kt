// Stands in for the view accessors the Kotlin Android Extensions plugin generated for layout common_video_list.
package kotlinx.android.synthetic.main.common_video_list

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xy.callshow.wonderful.R

/**
 * Every access looks the view up again with findViewById; the plugin's accessors cache found views
 * per activity.
 */
val Activity.rcv_video_list: RecyclerView get() = findViewById(R.id.rcv_video_list)
val Activity.rl_video_top: RelativeLayout get() = findViewById(R.id.rl_video_top)
val Activity.ll_back: LinearLayout get() = findViewById(R.id.ll_back)
val Activity.iv_voice: ImageView get() = findViewById(R.id.iv_voice)
val Activity.ll_download: LinearLayout get() = findViewById(R.id.ll_download)
val Activity.tv_load_percent: TextView get() = findViewById(R.id.tv_load_percent)
