/*
 * Drives the in-call service and the call screen under Robolectric with fake Telecom calls.
 * addCall builds a Call whose adapter records each Telecom request into telecom, then hands the
 * call to one shared PhoneCallServicew. screen opens PhoneCallActivityw from the intent the
 * service started. Tests then tap views, advance the main looper's clock to check the call timer,
 * and read the notification, the audio state and the recorded requests.
 */
package com.xy.callshow.wonderful.phonecallw

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.AudioManager.STREAM_VOICE_CALL
import android.media.MediaPlayer
import android.net.Uri
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import android.telecom.VideoProfile
import android.telephony.SmsManager
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import app.callshow.call.PhoneCallManager
import com.android.internal.telecom.IInCallAdapter
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ServerRule
import com.xy.callshow.wonderful.dilogw.PermissionWarningDialog
import com.xy.callshow.wonderful.dilogw.SmsDialog
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callConstructor
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class PhoneCallTest {
    @get:Rule val server = ServerRule()
    private val app = RuntimeEnvironment.getApplication()
    /** What the call asked of Telecom: "answerCall <videoState>", "disconnectCall". */
    private val telecom = ArrayList<String>()
    private val opened = ArrayList<ActivityController<PhoneCallActivityw>>()
    /**
     * Created on the first addCall and then reused, so a second call reaches the same service.
     */
    private lateinit var service: PhoneCallServicew
    private lateinit var call: Call

    /**
     * With runCatching, one failing destroy still lets the remaining screens be destroyed.
     */
    @After fun close() = opened.forEach { runCatching { it.destroy() } }

    /** The system binds the in-call service and hands it a call from [number] in [state]. */
    private fun addCall(state: Int, number: String?) {
        if (!::service.isInitialized) service = Robolectric.setupService(PhoneCallServicew::class.java)
        // The proxy logs the method name, followed by its second argument when there is one, and
        // returns null. answerCall therefore logs with its video state, while disconnectCall,
        // which takes only the call id, logs its name alone.
        val adapter = Proxy.newProxyInstance(IInCallAdapter::class.java.classLoader, arrayOf(IInCallAdapter::class.java)) { _, m, a ->
            telecom += m.name + (a?.getOrNull(1)?.let { " $it" } ?: ""); null
        } as IInCallAdapter
        // Call has no public constructor, so reflection builds one with no Phone, the id c1, the
        // recording adapter and this package; the last int is passed as given.
        call = callConstructor(Call::class.java, from(Phone::class.java, null), from(String::class.java, "c1"),
            from(InCallAdapter::class.java, InCallAdapter(adapter)), from(String::class.java, app.packageName), from(Int::class.java, 35))
        shadowOf(call).setState(state)
        // A null number gives a null handle, as for a withheld caller.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setState(state).setHandle(number?.let { Uri.parse("tel:$it") }).build())
        service.onCallAdded(call)
    }

    /**
     * By default this consumes the next activity the service started; each returned screen has
     * already been through setup.
     */
    private fun screen(intent: Intent = shadowOf(service).nextStartedActivity) =
        Robolectric.buildActivity(PhoneCallActivityw::class.java, intent).setup().also { opened += it }.get()

    private fun PhoneCallActivityw.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PhoneCallActivityw.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Idling after the click runs any work the click posted to the main thread.
     */
    private fun tap(a: PhoneCallActivityw, id: Int) { a.findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }
    /**
     * singleOrNull gives null when no notification is posted, or when more than one is.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull()
    private fun title() = notification()!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test
    fun ringingCallOpensScreenCountsAfterAnswerAndStopsOnHangUp() {
        // The system binds an in-call UI only to a service guarded by BIND_INCALL_SERVICE and
        // flagged IN_CALL_SERVICE_UI, so both manifest entries are checked.
        val bind = app.packageManager.queryIntentServices(Intent("android.telecom.InCallService").setPackage(app.packageName), PackageManager.GET_META_DATA).single().serviceInfo
        assertEquals(Manifest.permission.BIND_INCALL_SERVICE, bind.permission)
        assertTrue(bind.metaData.getBoolean("android.telecom.IN_CALL_SERVICE_UI"))

        addCall(Call.STATE_RINGING, "13800138000")
        val started = shadowOf(service).nextStartedActivity
        // A service has no task of its own, so it needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val a = screen(started)
        // An eleven-digit number shows grouped 3-4-4.
        assertEquals("138-0013-8000", a.text(R.id.tv_call_number))
        assertEquals("来电", a.text(R.id.tv_call_number_label))
        assertFalse(a.shown(R.id.rl_video))
        // The location text arrives asynchronously, so the test polls for it.
        waitUntil { a.text(R.id.tv_call_loc) == "北京北京 中国移动" }
        assertEquals("来电", title())
        assertEquals(listOf("接听", "挂断"), notification()!!.actions.map { it.title })

        tap(a, R.id.iv_phone_pick_up)
        assertEquals(listOf("answerCall ${VideoProfile.STATE_AUDIO_ONLY}"), telecom)
        assertTrue(a.getSystemService(AudioManager::class.java).isSpeakerphoneOn)
        // The timer starts at the answer tap: one second later it shows 00:01 while the call is
        // still ringing, and the switch to ACTIVE does not reset it.
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals("通话中：00:01", a.text(R.id.tv_call_number_label))
        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE)
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals("通话中：00:02", a.text(R.id.tv_call_number_label))
        assertEquals("通话中 00:02", title())

        tap(a, R.id.iv_phone_hang_up)
        assertEquals("disconnectCall", telecom.last())
        // Three more seconds after hanging up leave the label at 00:02, so the timer stopped at
        // the tap.
        ShadowLooper.idleMainLooper(3, SECONDS)
        assertEquals("通话中：00:02", a.text(R.id.tv_call_number_label))
        // Once the call reports DISCONNECTED, the screen is finishing and no notification is left.
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED)
        assertTrue(a.isFinishing)
        assertNull(notification())
    }

    @Test
    fun showVideoMutesAndSmsAsksPermission() {
        // A saved path under CallPhoneVideo switches on the video show for incoming calls.
        MmkvUtilw.set("CallPhoneVideo", "/sdcard/show.mp4")
        addCall(Call.STATE_RINGING, "13800138000")
        val a = screen()
        val video = a.findViewById<VideoView>(R.id.videoView)
        assertTrue(a.shown(R.id.rl_video))
        assertEquals("/sdcard/show.mp4", shadowOf(video).videoPath)
        // Registering 1000 ms of media for data source "v" lets prepare succeed. Handing that
        // player to onPrepared gives the screen a player whose volume the test can read back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), ShadowMediaPlayer.MediaInfo(1000, 0))
        val mp = MediaPlayer().apply { setDataSource("v"); prepare() }
        shadowOf(video).onPreparedListener.onPrepared(mp)
        tap(a, R.id.tv_voice)
        assertEquals("取消静音", a.text(R.id.tv_voice))
        // Mute drops the left volume to 0, and unmute raises it back to 1.
        assertEquals(0f, shadowOf(mp).leftVolume)
        tap(a, R.id.tv_voice)
        assertEquals("静音", a.text(R.id.tv_voice))
        assertEquals(1f, shadowOf(mp).leftVolume)

        // Without SEND_SMS, the tap shows PermissionWarningDialog instead of the reply list.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS)
        tap(a, R.id.tv_sms)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionWarningDialog)
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        ShadowLooper.idleMainLooper(1, SECONDS)
        tap(a, R.id.tv_sms)
        val list = (ShadowDialog.getLatestDialog() as SmsDialog).findViewById<RecyclerView>(R.id.rcv_dialog_sms)
        // Position 1 is the second canned reply; tapping it sends that text straight to the
        // caller's number.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val sent = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("13800138000", sent.destinationAddress)
        assertEquals("我正在开会，稍后联系你。", sent.text)
    }

    @Test
    fun connectingCallShowsDialingSpeakerRestoresVolumeAndCountsOnceActive() {
        addCall(Call.STATE_CONNECTING, "075512345678")
        val a = screen()
        val audio = a.getSystemService(AudioManager::class.java)
        // This twelve-digit number is shown as given, without grouping.
        assertEquals("075512345678", a.text(R.id.tv_call_number))
        assertEquals("呼叫中···", a.text(R.id.tv_call_number_label))
        assertTrue(a.shown(R.id.tv_ysq))
        assertFalse(a.shown(R.id.tv_sms) || a.shown(R.id.rl_video))
        // An outgoing call starts with speakerphone on and the audio mode set to MODE_IN_CALL.
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_IN_CALL, audio.mode)
        assertEquals("呼叫中", title())

        audio.setStreamVolume(STREAM_VOICE_CALL, 3, 0)
        // Each round idles one second, taps tv_ysq, and records the speaker state and the
        // voice-call volume. Starting from volume 3, the rounds read on/3, off/3, on/max, off/3:
        // the volume jumps to max only on the second speaker-on, and returns to 3 when the speaker
        // turns off.
        val volumes = (1..4).map {
            ShadowLooper.idleMainLooper(1, SECONDS)
            tap(a, R.id.tv_ysq)
            audio.isSpeakerphoneOn to audio.getStreamVolume(STREAM_VOICE_CALL)
        }
        val max = audio.getStreamMaxVolume(STREAM_VOICE_CALL)
        assertEquals(listOf(true to 3, false to 3, true to max, false to 3), volumes)

        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE)
        // The seconds before ACTIVE are not counted: 65 one-second steps after it read 01:05,
        // minutes then seconds.
        repeat(65) { ShadowLooper.idleMainLooper(1, SECONDS) }
        assertEquals("通话中：01:05", a.text(R.id.tv_call_number_label))
    }

    @Test
    fun dialIntentShowsNumberAndPlacesTheCall() {
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"))
        // ACTION_DIAL with a tel: uri must resolve to this screen, as a default dialer must handle
        // it.
        assertEquals(PhoneCallActivityw::class.java.name, app.packageManager.resolveActivity(dial, 0)!!.activityInfo.name)
        val a = screen(dial)
        assertEquals("10086", a.text(R.id.tv_call_number))
        // A dial screen shows none of the in-call controls.
        listOf(R.id.rl_video, R.id.tv_voice, R.id.tv_sms, R.id.tv_ysq, R.id.ll_call_1).forEach { assertFalse(a.shown(it)) }
        tap(a, R.id.iv_phone_pick_up)
        // Here, pick up places the call through ACTION_CALL for the same number and then closes
        // the screen.
        val placed = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, placed.action)
        assertEquals("tel:10086", placed.dataString)
        assertTrue(a.isFinishing)
    }

    @Test
    fun notificationActionsAnswerAndHangUpThroughTheService() {
        addCall(Call.STATE_RINGING, "13800138000")
        screen()
        // Each action's PendingIntent targets PhoneCallServicew. Delivering them in order answers
        // the call, then hangs it up, through the same recording adapter.
        notification()!!.actions.map { shadowOf(it.actionIntent).savedIntent }.forEach {
            assertEquals(PhoneCallServicew::class.java.name, it.component!!.className)
            service.onStartCommand(it, 0, 1)
        }
        assertEquals(listOf("answerCall ${VideoProfile.STATE_AUDIO_ONLY}", "disconnectCall"), telecom)
    }

    @Test
    fun callInAnotherStartingStateOpensNoScreen() {
        // A call that starts ACTIVE opens no screen, but it still becomes
        // PhoneCallManager.currentCall until it is removed.
        addCall(Call.STATE_ACTIVE, "13800138000")
        assertNull(shadowOf(service).nextStartedActivity)
        assertSame(call, PhoneCallManager.currentCall)
        service.onCallRemoved(call)
        assertNull(PhoneCallManager.currentCall)
    }

    @Test
    fun withheldNumberStillOpensTheScreen() {
        // A withheld number has no handle, yet the incoming label still shows.
        addCall(Call.STATE_RINGING, null)
        assertEquals("来电", screen().text(R.id.tv_call_number_label))
    }

    @Test
    fun removingAWaitingCallKeepsTheOtherAndARestartWithoutIntentIsQuiet() {
        addCall(Call.STATE_ACTIVE, "13800138000")
        val first = call
        addCall(Call.STATE_RINGING, "13900139000")
        // The second addCall replaced call with the ringing one. Putting first back in the
        // service's call list lets the removal of the ringing call fall back to it.
        shadowOf(service).addCall(first)
        service.onCallRemoved(call)
        assertSame(first, PhoneCallManager.currentCall)
        // A null intent, as when the system restarts the service, sends nothing to Telecom.
        service.onStartCommand(null, 0, 2)
        assertEquals(emptyList<String>(), telecom)
    }
}
