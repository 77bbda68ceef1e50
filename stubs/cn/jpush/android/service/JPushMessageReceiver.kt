// Stands in for JPush's JPushMessageReceiver: turns a delivered broadcast (JPushInterface.ACTION_*,
// extras JPushInterface.EXTRA_*) into the callback the app's receiver overrides.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notification = NotificationMessage().apply {
            notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_EXTRAS)
        }
        when (intent.action) {
            JPushInterface.ACTION_RECEIVE_MESSAGE -> onMessage(context, CustomMessage().apply {
                message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)
                title = intent.getStringExtra(JPushInterface.EXTRA_TITLE)
                extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
            })
            JPushInterface.ACTION_NOTIFICATION_ARRIVED -> onNotifyMessageArrived(context, notification)
            JPushInterface.ACTION_NOTIFICATION_OPENED -> onNotifyMessageOpened(context, notification)
            JPushInterface.ACTION_NOTIFICATION_DISMISSED -> onNotifyMessageDismiss(context, notification)
        }
    }

    open fun onMessage(context: Context?, customMessage: CustomMessage?) {}
    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageUnShow(context: Context?, message: NotificationMessage?) {}
    /**
     * Nothing in this stub calls onNotifyMessageUnShow or onTagOperatorResult, whereas JPush calls
     * the latter when a tag operation finishes.
     */
    open fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
}
