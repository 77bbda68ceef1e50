/*
 * Builds one OkHttp cookie jar that keeps cookies in memory and persists them to SharedPreferences
 * through the application context, on first access of this object.
 */
package app.callshow.util

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.xy.callshow.wonderful.appw.MyApplicationw

/**
 * Cookie 管理器
 */
object CookieManager {
    private val cookiePersistor = SharedPrefsCookiePersistor(MyApplicationw.context)
    val cookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)
}
