// Stands in for MMKV (its native library does not load under Robolectric): the members the app calls,
// handing on to the SharedPreferences file "mmkv" of the context given to initialize().
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * Encodes and decodes only String, Boolean and Int, while the library also takes long, float,
 * double, bytes and string sets.
 */
class MMKV private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs {
    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()
    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()
    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    companion object {
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String {
            default = MMKV(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE))
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = default ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
    }
}
