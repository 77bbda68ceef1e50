/*
 * Reports whether this app's package is the one the telecom service names as the default dialer.
 * Below API 23, or when no default is set, the answer is false.
 */
package app.callshow.call

import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

/**
 * DialerChecker - 默认拨号应用检查器
 *
 */
object DialerChecker {

    /**
     * 检查当前应用是否为默认拨号应用
     *
     * @param context 上下文
     * @return 如果是默认拨号应用返回 true，否则返回 false
     */
    fun isDefaultDialer(context: Context): Boolean {
        var isDefault = false

        // TelecomManager's default dialer lookup exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val sTelecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            val sDefaultDialer = sTelecomManager.defaultDialerPackage
            if (sDefaultDialer != null) {
                isDefault = sDefaultDialer == context.packageName
            }
        }

        return isDefault
    }
}
