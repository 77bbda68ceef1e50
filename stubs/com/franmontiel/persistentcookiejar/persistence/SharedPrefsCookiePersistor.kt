// Stands in for PersistentCookieJar's persistence.SharedPrefsCookiePersistor: each cookie is kept in
// SharedPreferences as "domain|Set-Cookie header" and parsed back on load.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) : CookiePersistor {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    override fun loadAll(): List<Cookie> = prefs.all.values.mapNotNull { v ->
        val s = v as? String ?: return@mapNotNull null
        val url = HttpUrl.Builder().scheme("https").host(s.substringBefore('|')).build()
        Cookie.parse(url, s.substringAfter('|'))
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        // The library stores a hex-encoded serialized cookie under this same key rather than this
        // text.
        for (c in cookies) editor.putString(key(c), "${c.domain}|$c")
        editor.apply()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (c in cookies) editor.remove(key(c))
        editor.apply()
    }

    private fun key(c: Cookie) = (if (c.secure) "https" else "http") + "://" + c.domain + c.path + "|" + c.name
}
