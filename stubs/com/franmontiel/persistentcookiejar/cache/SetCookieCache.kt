// Stands in for PersistentCookieJar's cache.SetCookieCache: one cookie per name, domain, path,
// secure and host-only flag; a newer one replaces the older.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : CookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    override fun addAll(cookies: Collection<Cookie>) {
        for (c in cookies) this.cookies["${c.name}|${c.domain}|${c.path}|${c.secure}|${c.hostOnly}"] = c
    }

    override fun iterator(): MutableIterator<Cookie> = cookies.values.iterator()
}
