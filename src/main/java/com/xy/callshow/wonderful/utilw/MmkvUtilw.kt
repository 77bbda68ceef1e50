/*
 * Thin wrappers over the default MMKV instance. Reading an absent key gives "" for strings, false
 * for booleans and the caller's default for ints.
 */
package com.xy.callshow.wonderful.utilw

import com.tencent.mmkv.MMKV

object MmkvUtilw {
    fun set(key: String, value: String?) { MMKV.defaultMMKV().encode(key, value) }
    fun set(key: String, value: Boolean) { MMKV.defaultMMKV().encode(key, value) }
    fun setInt(key: String, value: Int) { MMKV.defaultMMKV().encode(key, value) }
    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key, "")
    fun getBoolean(key: String): Boolean = MMKV.defaultMMKV().decodeBool(key, false)
    fun getInt(key: String, default: Int): Int = MMKV.defaultMMKV().decodeInt(key, default)
}
