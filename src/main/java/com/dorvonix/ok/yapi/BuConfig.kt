/*
 * Resolves the API base URL from a system property and appends a trailing slash to each entry, as
 * Retrofit's baseUrl requires.
 */
package com.dorvonix.ok.yapi

/**
 * Base URL config: primary (true) or backup (false), both read from the system property
 * "callshow.api.base" = "primaryUrl[,backupUrl]".
 */
class BuConfig(private val primary: Boolean) {
    val baseUrl: String
        get() = if (primary) urls[0] else urls.getOrElse(1) { urls[0] }

    companion object {
        private val urls get() = System.getProperty("callshow.api.base", "http://localhost:8088/")
            .split(",").map { it.trim().let { u -> if (u.endsWith("/")) u else "$u/" } }
    }
}
