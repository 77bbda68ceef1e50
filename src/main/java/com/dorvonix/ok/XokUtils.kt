/*
 * Holds one shared BuConfig, set to primary. baseUrl rereads config on each access, so reassigning
 * config changes every later lookup.
 */
package com.dorvonix.ok

import com.dorvonix.ok.yapi.BuConfig

object XokUtils {
    var config = BuConfig(true)
    val baseUrl: String
        get() = config.baseUrl
}
