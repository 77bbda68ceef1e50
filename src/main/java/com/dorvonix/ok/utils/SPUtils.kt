/*
 * Wraps one private SharedPreferences file behind a single lazily created instance, offering
 * string reads and boolean reads and writes.
 */
package com.dorvonix.ok.utils

import android.content.Context
import com.xy.callshow.wonderful.appw.MyApplicationw

/** Key-value settings kept in SharedPreferences "spUtils". */
class SPUtils private constructor() {
    private val sp = MyApplicationw.context.getSharedPreferences("spUtils", Context.MODE_PRIVATE)

    fun getString(key: String): String = sp.getString(key, "") ?: ""
    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)
    fun put(key: String, value: Boolean) { sp.edit().putBoolean(key, value).apply() }

    companion object {
        /**
         * Built on the first getInstance call, which reads MyApplicationw.context, so that call
         * must come after the application's onCreate.
         */
        private val sInstance by lazy { SPUtils() }
        fun getInstance(): SPUtils = sInstance
    }
}
