/*
 * Reads the channel name from the app's manifest meta-data. It returns an empty string when the
 * package, its meta-data bundle or the UMENG_CHANNEL string is missing.
 */
package com.xy.callshow.wonderful.utilw

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtilw {
    /** The channel named by the manifest meta-data UMENG_CHANNEL ("" without one). */
    fun getChannel(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
