// Stands in for PersistentCookieJar's cache.CookieCache.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

/**
 * Lacks the library's clear().
 */
interface CookieCache : MutableIterable<Cookie> {
    fun addAll(cookies: Collection<Cookie>)
}
