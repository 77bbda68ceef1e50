// Stands in for PersistentCookieJar's persistence.CookiePersistor.
package com.franmontiel.persistentcookiejar.persistence

import okhttp3.Cookie

/**
 * Lacks the library's clear().
 */
interface CookiePersistor {
    fun loadAll(): List<Cookie>
    fun saveAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
}
