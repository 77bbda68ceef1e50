/*
 * Keeps a single call notification current. Each call either replaces it under the same id or, for
 * kind 0, cancels it. Its buttons start PhoneCallServicew with a callType extra of pickUp or
 * hangUp.
 */
package com.xy.callshow.wonderful.servicew

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.callshow.call.TimeFormatter
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.phonecallw.PhoneCallServicew

/** The ongoing-call notification: kind 1 ringing, 2 connected (with seconds), 3 dialing; no kind cancels it. */
object FrontNotifyw {
    private const val CHANNEL_ID = "call_show"
    private const val NOTIFY_ID = 1001

    @SuppressLint("MissingPermission")
    fun showNotification(app: Application, kind: Int = 0, phone: String? = null, seconds: Int = 0) {
        val manager = NotificationManagerCompat.from(app)
        if (kind == 0) {
            manager.cancel(NOTIFY_ID)
            return
        }
        // Channels exist only from Android O onward. Creating a channel that already exists does
        // not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(CHANNEL_ID, "来电", NotificationManager.IMPORTANCE_HIGH))
        }
        // Any nonzero kind other than 1 or 2 falls through to the dialing title.
        val title = when (kind) {
            1 -> "来电"
            2 -> "通话中 " + TimeFormatter.formatDuration(seconds)
            else -> "呼叫中"
        }
        // Only the first post alerts; later updates under the same id, such as new seconds for
        // kind 2, stay silent.
        val builder = NotificationCompat.Builder(app, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(phone)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        // The answer action appears only while ringing, and the hang-up action appears for every
        // shown kind.
        if (kind == 1) builder.addAction(0, "接听", action(app, "pickUp"))
        builder.addAction(0, "挂断", action(app, "hangUp"))
        manager.notify(NOTIFY_ID, builder.build())
    }

    /**
     * Distinct request codes keep the two PendingIntents apart. Otherwise intents differing only
     * in extras would match, and FLAG_UPDATE_CURRENT would give both the last callType.
     * FLAG_IMMUTABLE is required from Android 12.
     */
    private fun action(app: Application, callType: String): PendingIntent =
        PendingIntent.getService(
            app, callType.hashCode(),
            Intent(app, PhoneCallServicew::class.java).putExtra("callType", callType),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
