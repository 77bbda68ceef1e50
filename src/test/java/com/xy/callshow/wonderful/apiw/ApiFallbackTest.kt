/*
 * Checks that API calls move on to the next listed base url when the first one cannot be resolved.
 */
package com.xy.callshow.wonderful.apiw

import com.dorvonix.ok.XokUtils
import com.dorvonix.ok.yapi.BuConfig
import com.xy.callshow.wonderful.ServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiFallbackTest {
    @get:Rule val rule = ServerRule()

    @Test
    fun unresolvablePrimarySwitchesToBackupAndRetries() {
        val backup = rule.server.baseUrl
        // Host names under .invalid never resolve, so the first base fails and the ContentServer
        // url after the comma must take over.
        System.setProperty("callshow.api.base", "http://primary.invalid/,$backup")
        try {
            val sub = runBlocking { ApiRetrofitClientw(4).service.getVideoSub(mapOf("id" to "318109")) }
            assertEquals("热门", sub.data!!.cols!![0].name)
            assertEquals(backup, XokUtils.baseUrl)
        } finally {
            // Restores XokUtils.config so the switched base url does not carry over into later
            // tests.
            XokUtils.config = BuConfig(true)
        }
    }
}
