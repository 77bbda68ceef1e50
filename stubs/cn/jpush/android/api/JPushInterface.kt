// Stands in for JPush's JPushInterface: the broadcast actions and extras the stand-in receivers read,
// and init / reportNotificationOpened, which only log (no push service runs here).
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    const val ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE"
    const val ACTION_NOTIFICATION_ARRIVED = "cn.jpush.android.intent.NOTIFICATION_ARRIVED"
    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
    const val ACTION_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED"
    const val ACTION_WAKED = "cn.jpush.android.intent.WakedReceiver"
    const val EXTRA_MESSAGE = "message"
    const val EXTRA_TITLE = "title"
    const val EXTRA_EXTRA = "extra"
    const val EXTRA_NOTIFICATION_EXTRAS = "n_extras"
    const val EXTRA_WAKE_TYPE = "wake_type"

    @JvmStatic
    fun init(context: Context?) {
        Log.i("JPushInterface", "init")
    }

    @JvmStatic
    fun reportNotificationOpened(context: Context?, msgId: String?, whichPushSDK: Byte) {
        Log.i("JPushInterface", "notification opened: msgId=$msgId sdk=$whichPushSDK")
    }
}
