/*
 * Wraps control of a single shared Call held in the companion object. setCall stores the call, and
 * answer or hangUp act on it and post a "pickUp" or "hangUp" EventBus message. Both do nothing
 * while no call is set.
 */
package app.callshow.call

import android.content.Context
import android.media.AudioManager
import android.telecom.Call
import android.telecom.VideoProfile
import android.util.Log
import com.xy.callshow.wonderful.bean.MessageWrap
import org.greenrobot.eventbus.EventBus

/**
 * PhoneCallManager - 电话呼叫管理器
 *
 */
class PhoneCallManager(context: Context) {

    companion object {
        @JvmField
        var currentCall: Call? = null

        fun setCall(call: Call?) {
            currentCall = call
        }
    }

    /**
     * reset clears this to null, after which enableSpeaker silently does nothing.
     */
    private var audioManager: AudioManager? =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun enableSpeaker() {
        audioManager?.let {
            it.mode = AudioManager.MODE_IN_CALL
            it.isSpeakerphoneOn = true
        }
    }

    fun reset() {
        currentCall = null
        audioManager = null
    }

    fun hangUp() {
        Log.e("call show", "PhoneCallManager disconnect")
        // The message is posted right after disconnect is requested, not once the call has
        // actually ended.
        currentCall?.apply {
            disconnect()
            EventBus.getDefault().post(MessageWrap.getInstance("hangUp"))
        }
    }

    fun answer() {
        Log.e("call show", "PhoneCallManager answer")
        currentCall?.apply {
            answer(VideoProfile.STATE_AUDIO_ONLY)
            enableSpeaker()
            EventBus.getDefault().post(MessageWrap.getInstance("pickUp"))
        }
    }
}
