/*
 * Logs any value under one fixed tag; a null message prints as "null".
 */
package com.dorvonix.ok.utils

import android.util.Log

object LogUtils {
    private const val TAG = "LogUtils"
    fun d(msg: Any?) { Log.d(TAG, msg.toString()) }
    fun e(msg: Any?) { Log.e(TAG, msg.toString()) }
}
