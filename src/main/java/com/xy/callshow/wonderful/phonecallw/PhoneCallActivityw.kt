/*
 * Shows the full-screen call UI for an incoming, outgoing, already-connected or not-yet-placed
 * call. initView reads the number and call type from the launching intent and wires the buttons;
 * initData then picks the layout, posts a foreground notification and starts an asynchronous
 * lookup of the number's location. EventBus messages "pickUp" and "hangUp" start and stop a
 * one-second Handler timer. Each tick increments callTime and refreshes both the on-screen label
 * and the notification. onDestroy either resets the call manager for an active call or stops the
 * timer and unregisters from EventBus.
 */
package com.xy.callshow.wonderful.phonecallw

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import app.callshow.call.PhoneCallManager
import app.callshow.call.TimeFormatter
import com.dorvonix.ok.utils.LogUtils
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.appw.MyApplicationw
import com.xy.callshow.wonderful.bean.MessageWrap
import com.xy.callshow.wonderful.dilogw.PermissionWarningDialog
import com.xy.callshow.wonderful.dilogw.SmsDialog
import com.xy.callshow.wonderful.servicew.FrontNotifyw
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.utilw.RxUtilsw
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

class PhoneCallActivityw : BaseActivity() {

    /**
     * Created in initView and used for answer, hangUp, enableSpeaker and reset.
     */
    private lateinit var callManager: PhoneCallManager

    /**
     * Tracks only the speaker button's toggle state and is flipped before the icon and audio
     * routing change; enableSpeaker in initData does not update it.
     */
    private var isSpeakerOn: Boolean = false
    /**
     * Holds the voice-call stream volume captured in setSpeakerOnIcon and restored in
     * setSpeakerOffIcon; it stays 0 until the speaker has been turned on once.
     */
    private var savedVolume: Int = 0
    /**
     * Flips on every tv_voice tap, even when the ringtone video is not playing.
     */
    private var isMuted: Boolean = false

    private var phoneAddressJob: Job? = null

    /**
     * Counts elapsed seconds and can start from the "time" extra, so a screen reopened at 65 shows
     * 66 on the next tick.
     */
    private var callTime = 0

    private var phoneNumber: String? = null
    /**
     * Selects the branch in initData and the cleanup path in onDestroy.
     */
    private var callType: PhoneCallServicew.CallType? = null

    /**
     * Stays null until the video is prepared; before that, the mute handler's try/catch absorbs
     * the failure on player!! and leaves isMuted unchanged.
     */
    private var player: MediaPlayer? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_call_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 获取从Intent传递过来要显示的的电话号码
        Log.e("call show", "initView ${intent.data}")
        // Registered before any layout work so onEvent can receive "pickUp" and "hangUp";
        // releaseCallResources is the place that unregisters.
        EventBus.getDefault().register(this)
        callManager = PhoneCallManager(this)
        if (intent != null) {
            if (intent.data != null) {
                // A URI such as "tel:12345" splits on ":" into ["tel", "12345"], so index 1 holds
                // the number.
                val uriString = intent?.data?.toString()
                val colon =
                    uriString!!.split(":")
                if (colon.isNotEmpty()) {
                    val phoneNumberString = colon[1]
                    phoneNumber = phoneNumberString
                    // A tel: URI means the call has not been placed yet, so the screen only offers
                    // to dial it.
                    callType = PhoneCallServicew.CallType.CALL_MAKE
                }
            } else {
                // These extras come from start(); start never puts "time", so callTime stays 0 on
                // that path.
                phoneNumber = intent.getStringExtra("phone")
                callType = intent.getSerializableExtra("type") as PhoneCallServicew.CallType?
                callTime = intent.getIntExtra("time", 0)
            }
        }
        // 设置沉浸式体验。
        val decorView = window.decorView
        // These flags keep the layout stable and hide the navigation bar, and sticky immersive
        // mode re-hides it after a swipe.
        val options = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.setSystemUiVisibility(options)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        // Adds the keep-on, fullscreen and show-when-locked flags on top of FLAG_TURN_SCREEN_ON.
        setWindowFlags()

        setupVideoLayout()

        // 接听
        RxUtilsw.doubleClick(
            findViewById(R.id.iv_phone_pick_up),
            object : RxUtilsw.OnEvent {
                override fun onEventClick() {
                    // For CALL_MAKE the pick-up button places the call through ACTION_CALL and
                    // closes this screen; for every other type it answers the ringing call.
                    if (callType == PhoneCallServicew.CallType.CALL_MAKE) {
                        val intent = Intent(Intent.ACTION_CALL)
                        //执行拨号
                        intent.data = Uri.parse("tel:$phoneNumber")
                        startActivity(intent)
                        finish()
                    } else {
                        // 接听来电操作
                        answerCallNow()
                    }
                }
            })

        // 挂断
        RxUtilsw.doubleClick(
            findViewById(R.id.iv_phone_hang_up),
            object : RxUtilsw.OnEvent {
                override fun onEventClick() {
                    hangUpCall()
                }
            })

        findViewById<TextView>(R.id.tv_voice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // 切换来电视频的静音状态
                try {
                    // Muting only changes the player volume while it is playing, but the label and
                    // icon switch either way.
                    if (!isMuted) {
                        if (player!!.isPlaying) {
                            player!!.setVolume(0f, 0f)
                        }
                        val d: Drawable = resources.getDrawable(
                            R.drawable.ic_mel_1
                        )
                        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight())
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                            null,
                            d,
                            null,
                            null
                        )
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawablePadding(4)
                        findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                        isMuted = true
                    } else {
                        if (player!!.isPlaying) {
                            player!!.setVolume(1f, 1f)
                        }
                        val d: Drawable = resources.getDrawable(
                            R.drawable.ic_mel
                        )
                        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight())
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                            null,
                            d,
                            null,
                            null
                        )
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawablePadding(4)
                        findViewById<TextView>(R.id.tv_voice).text = "静音"
                        isMuted = false
                    }
                } catch (e: Exception) {
                }
            }
        })

        // 发消息
        RxUtilsw.doubleClick(
            findViewById(R.id.tv_sms),
            object : RxUtilsw.OnEvent {
                override fun onEventClick() {
                    // Sending an SMS first requires the SEND_SMS permission; the dialog opens only
                    // once it is granted.
                    checkAndRequestPermission()
                }
            })

        // 扩音器
        RxUtilsw.doubleClick(
            findViewById(R.id.tv_ysq),
            object : RxUtilsw.OnEvent {
                override fun onEventClick() {
                    LogUtils.e("call voice $isSpeakerOn")
                    // Each tap flips the flag, then applies the matching icon and audio routing.
                    if (!isSpeakerOn) {
                        isSpeakerOn = true
                        setSpeakerOnIcon()
                    } else {
                        isSpeakerOn = false
                        setSpeakerOffIcon()
                    }
                }
            })
    }

    private fun setWindowFlags() {
        //应用运行时，保持屏幕高亮，不锁屏
        val flags = (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        // Because the mask equals the flags, all four are set and no other window flags are
        // cleared.
        window.setFlags(flags, flags)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")
        // An active call keeps its timer and EventBus registration here, and only the intent, call
        // type and manager are cleared; every other type goes through releaseCallResources.
        if (callType == PhoneCallServicew.CallType.CALL_ACTIVE) {
            setIntent(null)
            callType = null
            callManager.reset()
        } else {
            releaseCallResources()
        }
        // Stops a location lookup that is still in flight so it cannot touch views after
        // destruction.
        phoneAddressJob?.cancel()
    }


    /**
     * Message 100 drives the call timer on the main thread; each tick schedules the next one.
     */
    private val timerHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                // onCallPicked can run twice, once from initData for CALL_ACTIVE and again from a
                // "pickUp" event. Removing pending ticks here collapses the two chains into one
                // after the first tick.
                removeMessages(100)
                // For example, callTime goes from 59 to 60, and the label shows
                // TimeFormatter.formatDuration(60).
                callTime++
                findViewById<TextView>(R.id.tv_call_number_label)?.text =
                    "通话中：${TimeFormatter.formatDuration(callTime)}"
                val context = MyApplicationw.context
                // This notification uses code 2 with the elapsed time; initData uses 1 for
                // incoming calls and 3 for outgoing ones.
                FrontNotifyw.showNotification(
                    context as Application,
                    2,
                    phoneNumber,
                    callTime
                )
                sendEmptyMessageDelayed(100, 1000L);
            }
        }
    }


    /**
     * Runs on the main thread; any message other than "pickUp" or "hangUp" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        Log.e("call show", "event value ${event.message}")
        if (event.message == "pickUp") {
            onCallPicked()
        } else if (event.message == "hangUp") {
            // On hang-up the timer stops and the subscription ends, but the activity itself is not
            // finished here.
            releaseCallResources()
        }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        // A CALL_MAKE screen closes as soon as it leaves the foreground, for example when the
        // dialer opens after ACTION_CALL.
        if (callType == PhoneCallServicew.CallType.CALL_MAKE && !isFinishing) {
            finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val requester = RxPermissions(this)
        // requestEach emits one Permission per requested permission, so accept runs once here.
        requester.requestEach(Manifest.permission.SEND_SMS)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        val smsDialog = SmsDialog(this@PhoneCallActivityw, phoneNumber)
                        smsDialog.show()
                    } else {
                        val warningDialog = PermissionWarningDialog(
                            this@PhoneCallActivityw
                        )
                        warningDialog.show()
                    }
                }
            })
    }

    private fun getPhoneAddress() {
        // Runs on the main dispatcher; the request suspends off it. The job is kept so onDestroy
        // can cancel it. Any failure is swallowed, and tv_call_loc keeps its previous text.
        phoneAddressJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // 使用 HashMap
                val body: MutableMap<String, Any?> = HashMap()
                // initData calls this only when phoneNumber is non-null.
                body["number"] = phoneNumber!!
                val apiService =
                    ApiRetrofitClientw(5).service
                apiService.getPhoneAddreess(body).also {
                    if (it.data != null) {
                        // The text is province + city + " " + sp, so "A", "B", "C" gives "AB C"; a
                        // null field is rendered as "null".
                        findViewById<TextView>(R.id.tv_call_loc).text =
                            "${it.data?.province}" + "${it.data?.city} " + "${it.data?.sp}"
                    }
                }
            } catch (e: Exception) {

            }
        }
    }


    override fun initData() {
        // 显示格式化后的电话号码
        findViewById<TextView>(R.id.tv_call_number).text = formatPhoneNumber(phoneNumber)
        // Each call type gets its own layout; any other value, including null, keeps the default
        // layout and skips the notification.
        if (callType == PhoneCallServicew.CallType.CALL_IN) {
            // 处理来电
            findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
            showIncomingLayout()
            val context = MyApplicationw.context
            FrontNotifyw.showNotification(context as Application, 1, phoneNumber)
        } else if (callType == PhoneCallServicew.CallType.CALL_OUT) {
            // 处理去电
            findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
            showDialingLayout()
            // isSpeakerOn is not changed here, so the first tap on tv_ysq still runs
            // setSpeakerOnIcon.
            callManager.enableSpeaker()
            val context = MyApplicationw.context
            FrontNotifyw.showNotification(context as Application, 3, phoneNumber)
        } else if (callType == PhoneCallServicew.CallType.CALL_ACTIVE) {
            // 处理已接通的呼叫
            onCallPicked()
        } else if (callType == PhoneCallServicew.CallType.CALL_MAKE) {
            showMakeCallLayout()
        }
        // The location lookup runs for every call type once a number is known.
        if (phoneNumber != null) {
            getPhoneAddress()
        }
    }

    /**
     * 显示呼入场景视图元素。
     */
    private fun showIncomingLayout() {
        // An empty stored path hides the video area; otherwise the saved ringtone video is played.
        val videoSavePath = MmkvUtilw.getString("CallPhoneVideo")
        LogUtils.d("videoSavePath $videoSavePath")
        if (TextUtils.isEmpty(videoSavePath)) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setVideoPath(videoSavePath)
            findViewById<VideoView>(R.id.videoView).start()
        }
        findViewById<TextView>(R.id.tv_sms).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE
        // The prepared callback fires later, once the video is ready, and captures the MediaPlayer
        // that the mute toggle controls.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(object :
            MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                player = mp
                mp?.start()
                // Looping keeps the ringtone video repeating for as long as the phone rings.
                mp?.isLooping = true
                mp!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // The VideoView's background is cleared only when the first frame
                            // renders, so the background shows until then.
                            findViewById<VideoView>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
                        }
                        return true
                    }
                })
            }
        })
    }

    private fun showMakeCallLayout() {
        // Leaves only the number and the pick-up and hang-up controls relevant to dialing.
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sms).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE

    }

    /**
     * 显示拨号场景视图元素。
     */
    private fun showDialingLayout() {
        // 去电去掉呼入视图元素
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            // Stops the ringtone video when an incoming call is answered or an outgoing call
            // starts.
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sms).visibility = View.GONE
        // 显示扬声器按钮
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.GONE
    }

    private fun setupVideoLayout() {
        // MATCH_PARENT combined with alignment to all four edges stretches the video over the
        // whole container.
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<VideoView>(R.id.videoView).layoutParams = layoutParams
    }

    private fun setSpeakerOffIcon() {
        try {
            val d: Drawable = resources.getDrawable(
                R.drawable.ic_audio_yun
            )
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight())
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, d, null, null)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)
            val audioManager =
                getSystemService(AUDIO_SERVICE) as AudioManager
            // Volume is restored only if the speaker is actually on, using the value saved by the
            // last setSpeakerOnIcon call.
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0)
            }
        } catch (e: Exception) {

        }
    }

    // 挂断电话的方法。
    private fun hangUpCall() {
        callManager.hangUp()
    }

    // 当电话被接通时的回调方法。
    private fun onCallPicked() {
        showDialingLayout()
        // The first tick arrives after one second, so the label first shows the duration 1 (or the
        // "time" extra plus one).
        timerHandler.sendEmptyMessageDelayed(100, 1000L)
    }

    // 用于格式化电话号码。
    private fun formatPhoneNumber(phone: String?): String? {
        var phone = phone
        if (!TextUtils.isEmpty(phone)) {
            // Only 11-character numbers are grouped 3-4-4, so "12345678901" becomes
            // "123-4567-8901"; other lengths, empty strings and null are returned unchanged.
            if (phone!!.length == 11) {
                val regionCode = phone.substring(0, 3)
                val areaCode = phone.substring(3, 7)
                val localNumber = phone.substring(7)
                phone = "$regionCode-$areaCode-$localNumber"
            }
        }
        return phone
    }


    /**
     * 立即接听来电。
     */
    private fun answerCallNow() {
        callManager.answer()

    }

    /**
     * 释放通话相关的资源。
     */
    private fun releaseCallResources() {
        // A null token removes every pending tick, and callTime is reset so a later pickUp counts
        // from zero.
        timerHandler.removeCallbacksAndMessages(null)
        callTime = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * 将图标设置为扬声器开启状态。
     */
    private fun setSpeakerOnIcon() {
        try {
            val d: Drawable = resources.getDrawable(
                R.drawable.ic_audio_yun_1
            )
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight())
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, d, null, null);
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4);

            val audioManager =
                getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_CALL // 使用 IN_CALL 模式
            // The volume is read after switching to MODE_IN_CALL and is saved on every call, even
            // when the speaker is already on.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            if (!audioManager.isSpeakerphoneOn) {
                audioManager.mode = AudioManager.MODE_IN_CALL // 使用 IN_CALL 模式
                audioManager.isSpeakerphoneOn = true // 开启扬声器
                // 将通话音量设为最大
                val maxCallVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    maxCallVolume,
                    0
                ) // 设置为最大音量
            }
        } catch (e: Exception) {

        }
    }

    companion object {
        // 启动一个新的活动来显示电话界面。
        fun start(
            context: Context,
            phoneNumber: String?,
            callType: PhoneCallServicew.CallType?
        ) {
            val intent = Intent(context, PhoneCallActivityw::class.java)
            //Flag_ACTIVITY_NEW_TASK标志意味着它将启动在一个新的任务栈中
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", callType)
            intent.putExtra("phone", phoneNumber)
            context.startActivity(intent)
        }
    }
}
