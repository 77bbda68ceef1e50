// Stands in for JPush's WakedResultReceiver: a delivered broadcast calls onWake with the
// JPushInterface.EXTRA_WAKE_TYPE extra.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface

abstract class WakedResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = onWake(intent.getIntExtra(JPushInterface.EXTRA_WAKE_TYPE, 0))

    open fun onWake(wakeType: Int) {}
}
