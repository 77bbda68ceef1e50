/*
 * Pins two AppSizeUtilsw results under Robolectric: isUpdata's verdict on pairs of version
 * strings, and the text getCacheSize gives as files are written to both cache directories and then
 * cleared.
 */
package com.xy.callshow.wonderful.utilw

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MineRulesTest {
    @Test
    fun isUpdataComparesPartByPart() {
        // The pair 1.9.3 to 1.10.0 requires the parts to be compared as numbers, not as text.
        val newer = listOf("1.0.0" to "1.0.1", "1.9.3" to "1.10.0", "1.0" to "1.0.0.1", "2.9.9" to "3.0", "V1.2.0" to "1.2.1")
        val notNewer = listOf("1.10.0" to "1.9.3", "1.0.0" to "1.0.0", "1.0" to "1.0.0", "1.0.1" to "1.0", "2.0.0" to "1.99.99")
        newer.forEach { (cur, new) -> assertEquals("$cur -> $new", true, AppSizeUtilsw.isUpdata(cur, new)) }
        notNewer.forEach { (cur, new) -> assertEquals("$cur -> $new", false, AppSizeUtilsw.isUpdata(cur, new)) }
    }

    @Test
    fun cacheSizeTextCountsBothCacheDirs() {
        val app = RuntimeEnvironment.getApplication()
        val size = { AppSizeUtilsw.getCacheSize(app) }
        assertEquals("0.00B", size())
        File(app.cacheDir, "x").writeBytes(ByteArray(1023))
        assertEquals("1023.00B", size())
        File(app.externalCacheDir, "d/y").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1))
        // 1023 + 1 = 1024 bytes, so the single byte in a nested external-cache file must be
        // counted for the text to switch to KB.
        assertEquals("1.00KB", size())
        File(app.cacheDir, "z").writeBytes(ByteArray(5 * 1024 * 1024 - 1024))
        // The total is now 1024 + 5 MiB - 1024, which is exactly 5 MiB.
        assertEquals("5.00MB", size())
        AppSizeUtilsw.clearCache(app)
        assertEquals("0.00B", size())
    }
}
