/*
 * Receives calls from the telecom system as the app's in-call service and passes them to the call
 * screen and the event bus. For each added call, onCallAdded sets "PhoneCalling" in MMKV,
 * registers the one shared state callback and hands the call to PhoneCallManager. For ringing or
 * connecting calls it also opens PhoneCallActivityw. The callback turns the disconnected and
 * active states into "hangUp" and "pickUp" events. A callType extra in onStartCommand answers or
 * hangs up through PhoneCallManager, and onCallRemoved unregisters the callback.
 */
package com.xy.callshow.wonderful.phonecallw

import android.app.Application
import android.content.Intent
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log

import app.callshow.call.PhoneCallManager

import com.xy.callshow.wonderful.appw.MyApplicationw
import com.xy.callshow.wonderful.bean.MessageWrap
import com.xy.callshow.wonderful.servicew.FrontNotifyw
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.utilw.XIActivityUtil

import org.greenrobot.eventbus.EventBus

class PhoneCallServicew : InCallService() {

    /**
     * One instance is registered on every added call and unregistered in onCallRemoved, so it
     * holds no per-call state.
     */
    private val callStateCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)
            Log.e("call show", "call status other $state")
            when (state) {
                Call.STATE_DISCONNECTED -> {
                    Log.e("call show", "miss call 000")
                    // Any exception from closing the call screen, showing the notification or
                    // posting the event is swallowed, and the steps after the one that threw are
                    // skipped.
                    try {
                        XIActivityUtil.INSTANCE.finishActivity(PhoneCallActivityw::class.java)
                        FrontNotifyw.showNotification(
                            MyApplicationw.context as Application
                        )
                        EventBus.getDefault().post(MessageWrap.getInstance("hangUp"))

                    } catch (e: Exception) {
                        // Ignored
                    }
                }
                Call.STATE_ACTIVE -> {
                    EventBus.getDefault().post(MessageWrap.getInstance("pickUp"))
                }
            }

        }
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        Log.e("call show", "call status " + call.state)
        var callType: CallType? = null
        // Set to true for every added call, whatever its state.
        MmkvUtilw.set("PhoneCalling",true)

        call.registerCallback(callStateCallback)
        PhoneCallManager.setCall(call)
        // Only ringing (incoming) and connecting (outgoing) calls open the call screen; a call
        // added in any other state leaves callType null and opens nothing.
        if (call.state == Call.STATE_RINGING) callType = CallType.CALL_IN
        else if (call.state == Call.STATE_CONNECTING) callType = CallType.CALL_OUT

        callType?.let {
            // Scheme-specific part of the handle, e.g. "tel:5550100" gives "5550100"; a withheld
            // number has no handle and gives null.
            val phoneNumber = call.details.handle?.schemeSpecificPart
            PhoneCallActivityw.start(this, phoneNumber, it)

        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callStateCallback)
        // PhoneCallManager stops referring to the removed call and goes on with a call still
        // present (call waiting), or none.
        PhoneCallManager.setCall(calls.lastOrNull())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent (sticky restart) or any value other than "pickUp" and "hangUp" does
        // nothing.
        val callType = intent?.getStringExtra("callType")
        Log.e("call show", "call type " + callType)

        when (callType) {
            "pickUp" -> PhoneCallManager(this).answer()
            "hangUp" -> PhoneCallManager(this).hangUp()

        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Only CALL_IN and CALL_OUT are assigned in this service.
     */
    enum class CallType {
        CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE,
    }
}
