/*
 * Turns push-library callbacks into app behavior: tapped notifications and custom messages both
 * end up starting MainActivity with the extras "intent" and/or "haotudata". A custom message is
 * routed by its extra JSON. A "haotudata" payload first has its cover image fetched by Glide and
 * is then shown as notification id 10. A "url" payload becomes an action notification with a
 * rotating id. Both display methods rebuild the shared notificationBuilder field and the "Notifa"
 * channel on every call, so neither depends on earlier calls.
 */
package com.xy.callshow.wonderful.receiverw

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ui.MainActivity
import com.xy.callshow.wonderful.utilw.MmkvUtilw

import org.json.JSONException
import org.json.JSONObject

import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

import androidx.core.app.NotificationCompat

class JGReceiverw: JPushMessageReceiver(){

    val TAG = "JGReceiver"
    /**
     * The library does not display custom (pass-through) messages, so this builds the app's own
     * notification. A null context or message, or any error while handling, is swallowed so super
     * still runs.
     */
    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        try {
            handleCustomMessage(context!!, customMessage!!);
        }catch (e:Exception){

        }
        super.onMessage(context, customMessage)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        //通知在通知栏里显示
            super.onNotifyMessageArrived(context, message)

    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {

    }

    /**
     * Reads "url" and "haotudata" from the notification's extras JSON, each defaulting to "" when
     * the extras are null, empty or lack the key. Both extras are always put, so MainActivity sees
     * "" rather than a missing extra. The extras string is parsed again for each check and each
     * read.
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        var url :String= ""
        var haotuData :String= ""
        if (message?.notificationExtras!=null && message.notificationExtras.length>0 && JSONObject(message?.notificationExtras).has("url") ) {
             url = JSONObject(message?.notificationExtras).get("url").toString()
        }
        if (message?.notificationExtras!=null && message.notificationExtras.length>0 && JSONObject(message?.notificationExtras).has("haotudata") ) {
            haotuData = JSONObject(message?.notificationExtras).get("haotudata").toString()
        }
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP removes activities
        // above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("intent",url)
        intent.putExtra("haotudata",haotuData)
        context!!.startActivity(intent)
    }

    override fun onNotifyMessageUnShow(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageUnShow(context, message)
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        Log.i( TAG,"onTagOperatorResult==${jPushMessage}")
        super.onTagOperatorResult(context, jPushMessage)
    }


    /**
     * Shared by both display methods; each call replaces it with a new builder, so no settings
     * carry over from a previous notification.
     */
    var notificationBuilder : NotificationCompat.Builder? = null
    /**
     * Shows the cover-image notification. It sets no content intent and no auto-cancel, so only a
     * tap on the notifi_img_bg view opens MainActivity with the haotudata extra.
     */
    private fun showNotification(context: Context,haotuData:String,bitmap: Bitmap?,
                                 title:String,
                                 text:String) {
        // 从布局文件创建一个 RemoteViews 对象
        val notificationLayout = RemoteViews(context.packageName, R.layout.notification_layout)

        //打开当前应用
        var intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

        intent.putExtra("haotudata",haotuData)


        //点击事件
        notificationLayout .apply {
            // The fixed request code 10 (this notification's id; action notifications count up
            // from 12) with FLAG_UPDATE_CURRENT means a later call updates the extras of the same
            // PendingIntent.
            setOnClickPendingIntent(R.id.notifi_img_bg,
                PendingIntent.getActivity(
                    context,
                    10,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            // The bitmap is the Glide result, already sized to 99x56 dp by handleCustomMessage.
            setImageViewBitmap(R.id.notifi_icon, bitmap)
            // Title and text target view ids from the Material library's R class; the custom
            // layout needs views with these ids for the text to appear.
            setTextViewText(com.google.android.material.R.id.title,title)
            setTextViewText(com.google.android.material.R.id.text,text)
        }


        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 创建通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel that already exists with this id does not reset the user's
            // settings for it; sound is set to null so notifications on it are silent.
            val notificationChannel = NotificationChannel("Notifa",  context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null,null);
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder = NotificationCompat.Builder(context, "Notifa")
        }else{
            // Below API 26 there are no channels, so the builder is made without a channel id.
            notificationBuilder = NotificationCompat.Builder(context)
        }
        notificationBuilder!!.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder!!.setLargeIcon(BitmapFactory.decodeResource(context.resources,
            R.mipmap.ic_launcher))
        notificationBuilder!!.setContent(notificationLayout)
        // PRIORITY_MAX only matters below API 26; from API 26 the channel's IMPORTANCE_DEFAULT
        // governs.
        notificationBuilder!!.setPriority(NotificationCompat.PRIORITY_MAX)


        // 显示通知
        notificationManager.notify(10, notificationBuilder!!.build())

    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. At density 2.75,
     * 99 dp gives 272.25 + 0.5 = 272.75, so 272 px; 56 dp gives 154.5, so 154 px.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Chooses the display path from the extra JSON: "haotudata" wins, and "url" is read only when
     * "haotudata" is absent. If extra is empty, not JSON, or has neither key, nothing is shown.
     */
    private fun handleCustomMessage(context: Context, customMessage: CustomMessage){
        val extra = customMessage.extra
        val title = customMessage.title//推送内容的标题
        val msg = customMessage.message//推送内容主体

        var url :String= ""
        var imageUrl :String= ""
        var haotuData :String= ""
        if (!TextUtils.isEmpty(extra)){
            try {
                val jSONObject = JSONObject(extra)
                if (jSONObject.has("haotudata")) {
                    haotuData = jSONObject.getString("haotudata")
                    try {
                        // The image URL is a fixed host prefix plus the payload's "video_cover"
                        // field, and optString yields "" for a missing field. If haotudata is not
                        // itself JSON, imageUrl stays empty but haotuData is kept.
                        imageUrl = "https://img.yilanvaas.com/" +
                                JSONObject(haotuData).optString("video_cover")
                    }catch (e :JSONException){
                        e.printStackTrace()
                    }
                }else if (jSONObject.has("url") ) {
                    url = jSONObject.getString("url")
                }

            }catch (e:JSONException){
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(haotuData)){
            // submit() loads the bitmap asynchronously. The notification is posted only from
            // onResourceReady, so a failed load posts nothing.
            Glide.with(context)
                .asBitmap()
                .listener(object :RequestListener<Bitmap>{
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any,
                        target: Target<Bitmap>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.i( "JGReceiver","Glide==onResourceReady" )
                        try {
                            // Errors while building or posting the notification are swallowed, for
                            // example a null title or message reaching the non-null parameters.
                            showNotification(context,haotuData,resource,title,msg)
                        }catch (e :Exception){
                        }
                        // Returning false lets Glide deliver the resource to the submit target as
                        // usual.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide still report the failure to the target; no
                        // notification results.
                        return false
                    }

                })
                .load(imageUrl)
                .override(dpToPx(context, 99f),dpToPx(context, 56f))
                .submit()

        }else if (!TextUtils.isEmpty(url)){
            // Here title and msg may be null; this method's parameters are nullable.
            showActionNotification(context,url,title,msg)
        }


    }
    /**
     * Shows a tappable action notification. Its whole body opens MainActivity with the action in
     * the "intent" extra, and auto-cancel removes it when tapped.
     */
    private fun showActionNotification(context: Context,action :String,
                                       title:String?,
                                       text:String?) {
        // 从布局文件创建一个 RemoteViews 对象

        var notify_action_id = 12
        // Picks a fresh id for each notification, persisted across process restarts. A stored
        // value in 12..1000 is incremented; anything else, including the initial 0, restarts at
        // 12. So ids run 12, 13, ..., 1001 and then wrap to 12, and the 991st notification
        // replaces the first.
        var lastId = MmkvUtilw.getInt("notifi_action_id", 0)
        if (lastId in 12..1000){
            notify_action_id = lastId+1
        }
        MmkvUtilw.setInt("notifi_action_id",notify_action_id)

        val notificationLayout = RemoteViews(context.packageName, R.layout.notification_layout_action)

        //打开当前应用
        var intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("intent",action)
        // The request code equals the notification id, so each live notification keeps its own
        // PendingIntent and extra instead of FLAG_UPDATE_CURRENT overwriting another one's.
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            notify_action_id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        //点击事件
        notificationLayout .apply {
            setTextViewText(com.google.android.material.R.id.title,title)
            setTextViewText(com.google.android.material.R.id.text,text)
            // An action outside these five keeps the layout's default button text and icon, though
            // tapping still passes it to MainActivity.
            when(action){
                "accelerate" ->{
                    setTextViewText(R.id.notifi_text,"立即加速")
                    setImageViewResource(R.id.notifi_icon, R.mipmap.icon_notifi_act1)
                }
                "cool" ->{
                    setTextViewText(R.id.notifi_text,"立即降温")
                    setImageViewResource(R.id.notifi_icon, R.mipmap.icon_notifi_act2)
                }
                "home" ->{
                    setTextViewText(R.id.notifi_text,"立即查看")
                    setImageViewResource(R.id.notifi_icon, R.mipmap.icon_notifi_act3)
                }
                "clear" ->{
                    setTextViewText(R.id.notifi_text,"立即清理")
                    setImageViewResource(R.id.notifi_icon, R.mipmap.icon_notifi_act4)
                }
                "powerSaving" ->{
                    setTextViewText(R.id.notifi_text,"一键省电")
                    setImageViewResource(R.id.notifi_icon, R.mipmap.icon_notifi_act5)
                }
            }
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 创建通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationChannel = NotificationChannel("Notifa",  context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null,null);
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder = NotificationCompat.Builder(context, "Notifa")
        }else{
            notificationBuilder = NotificationCompat.Builder(context)
        }
        // Same builder settings as in showNotification, plus a content intent and auto-cancel.
        notificationBuilder!!.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder!!.setLargeIcon(BitmapFactory.decodeResource(context.resources,
            R.mipmap.ic_launcher))
        notificationBuilder!!.setContent(notificationLayout)
        notificationBuilder!!.setContentIntent(resultPendingIntent)
        notificationBuilder!!.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder!!.setAutoCancel(true);

        // 显示通知
        notificationManager.notify(notify_action_id, notificationBuilder!!.build())

    }
}
