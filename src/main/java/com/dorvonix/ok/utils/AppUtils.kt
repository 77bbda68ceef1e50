/*
 * Reads the installed package's version name through PackageManager and returns an empty string
 * when none is set.
 */
package com.dorvonix.ok.utils

import com.xy.callshow.wonderful.appw.MyApplicationw

object AppUtils {
    fun getAppVersionName(): String {
        val ctx = MyApplicationw.context
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }
}
