/*
 * A test application that clears Koin state left by an earlier test before MyApplicationw's own
 * startup runs.
 */
package com.xy.callshow.wonderful

import com.xy.callshow.wonderful.appw.MyApplicationw
import org.koin.core.context.stopKoin

/** Robolectric makes a new application for each test in one JVM; Koin may be started once. */
class TestApplication : MyApplicationw() {
    override fun onCreate() {
        stopKoin()
        super.onCreate()
    }
}
