/*
 * Test support: a JUnit rule that starts a ContentServer before each test and stops it afterwards,
 * plus a polling helper for asynchronous results.
 */
package com.xy.callshow.wonderful

import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import server.ContentServer

/** Starts the stand-in content server on a free loopback port and points the app's API setting at it. */
class ServerRule : ExternalResource() {
    lateinit var server: ContentServer

    override fun before() {
        server = ContentServer.start()
        System.setProperty("callshow.api.base", server.baseUrl)
    }

    override fun after() = server.stop()
}

/** Runs the main looper until [done] holds (network answers arrive from OkHttp's threads). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        // done is checked only after the looper has run, so waitUntil { true } drains pending
        // main-thread work exactly once.
        if (done()) return
        // Once the timeout passes, check throws IllegalStateException and the test fails.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
