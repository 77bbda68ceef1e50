/*
 * Starts MainActivity the way a tapped push notification would, with the JSON payload in the
 * JMessageExtra extra and optionally in the data URI. Each test then reads the private action
 * field by reflection and the open reports logged under JPushInterface, showing what was parsed
 * and reported. A missing rom_type is reported as sdk=0.
 */
package com.xy.callshow.wonderful.ui

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityPushTest {
    private fun open(payload: String, data: String? = null): MainActivity {
        val i = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("JMessageExtra", payload)
        return Robolectric.buildActivity(MainActivity::class.java, i.setData(data?.let(Uri::parse))).setup().get()
    }

    /**
     * action is private, so it is read by reflection.
     */
    private fun action(a: MainActivity) = MainActivity::class.java.getDeclaredField("action").apply { isAccessible = true }.get(a)
    /**
     * Keeps only the open reports, in the order they were logged.
     */
    private fun reports() = ShadowLog.getLogsForTag("JPushInterface").map { it.msg }.filter { it.startsWith("notification opened") }

    @Test
    fun pushPayloadPutsHaotudataBeforeUrlAndReportsTheOpen() {
        // When haotudata is present it goes into the intent extras, and url is not used as the
        // action.
        val a = open("""{"msg_id":"7","rom_type":1,"n_extras":"{\"haotudata\":\"h\",\"url\":\"cool\"}"}""")
        assertEquals("h", a.intent.getStringExtra("haotudata"))
        assertNull(action(a))
        // Without haotudata, url becomes the action and no intent extra is added.
        val b = open("""{"msg_id":"8","n_extras":"{\"url\":\"cool\"}"}""")
        assertEquals("cool", action(b))
        assertFalse(b.intent.hasExtra("intent"))
        assertEquals(listOf("notification opened: msgId=7 sdk=1", "notification opened: msgId=8 sdk=0"), reports())
    }

    @Test
    fun dataUriWinsOverExtraAndMalformedPayloadIsIgnored() {
        // The data URI payload is used, so msg 10 is reported and msg 9 is not.
        open("""{"msg_id":"9"}""", """{"msg_id":"10"}""")
        // Malformed n_extras set no action, and msg 11 is never reported.
        val bad = open("""{"msg_id":"11","n_extras":"{bad"}""")
        assertNull(action(bad))
        assertEquals(listOf("notification opened: msgId=10 sdk=0"), reports())
    }
}
