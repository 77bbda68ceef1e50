/*
 * Checks connectivity through the application context held by MyApplicationw; with no active
 * network it returns false.
 */
package com.xy.callshow.wonderful.utilw

import android.content.Context
import android.net.ConnectivityManager
import com.xy.callshow.wonderful.appw.MyApplicationw

/** True while the device has a connected network. */
fun isInternetAvailable(): Boolean {
    val cm = MyApplicationw.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cm.activeNetworkInfo?.isConnected == true
}
