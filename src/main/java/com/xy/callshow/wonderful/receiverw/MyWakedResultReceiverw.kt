/*
 * Handles push wake results, leaving all behavior to the base receiver.
 */
package com.xy.callshow.wonderful.receiverw

import cn.jpush.android.service.WakedResultReceiver

class MyWakedResultReceiverw : WakedResultReceiver(){
    override fun onWake(wakeType: Int) {
        super.onWake(wakeType)
    }
}
