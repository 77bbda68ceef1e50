/*
 * Reports and clears the app's cache directories, and compares dotted version strings.
 */
package com.xy.callshow.wonderful.utilw

import android.content.Context
import java.io.File
import java.util.Locale

object AppSizeUtilsw {
    /** Size of cacheDir and externalCacheDir, e.g. "0.00B", "12.50KB", "3.20MB". */
    fun getCacheSize(context: Context): String {
        var size = dirSize(context.cacheDir)
        context.externalCacheDir?.let { size += dirSize(it) }
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var s = size.toDouble()
        var i = 0
        // Divides by 1024 until the value drops below 1024 or the unit reaches TB. For example,
        // 12800 bytes gives 12.5 with i at 1, so the result is "12.50KB".
        while (s >= 1024 && i < units.size - 1) {
            s /= 1024
            i++
        }
        return String.format(Locale.US, "%.2f%s", s, units[i])
    }

    fun clearCache(context: Context) {
        // Only the contents are deleted; cacheDir and externalCacheDir themselves remain.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** True when version [newVersion] is higher than [current], compared part by part ("1.10.0" > "1.9.3"). */
    fun isUpdata(current: String, newVersion: String): Boolean {
        val a = current.split(".")
        val b = newVersion.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            // Non-digits are dropped, and a missing, empty or too-large part counts as 0. So "1.2"
            // equals "1.2.0", and "2b" reads as 2.
            val x = a.getOrNull(i)?.filter { it.isDigit() }?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.filter { it.isDigit() }?.toIntOrNull() ?: 0
            if (x != y) return y > x
        }
        return false
    }

    private fun dirSize(dir: File): Long = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
}
