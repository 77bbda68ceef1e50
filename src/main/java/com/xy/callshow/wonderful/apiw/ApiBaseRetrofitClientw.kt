/*
 * Assembles a Retrofit service on each call. It builds a new OkHttpClient with the header
 * interceptor and the shared cookie jar, applies subclass changes through handleBuilder, then adds
 * Gson conversion against XokUtils.baseUrl.
 */
package com.xy.callshow.wonderful.apiw

import app.callshow.util.CookieManager
import com.dorvonix.ok.XokUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services: common headers, cookies, Gson. Every host type (4 content, 5 phone
 * area, others update/feedback/config) is served from XokUtils.baseUrl.
 */
abstract class ApiBaseRetrofitClientw {
    private val headMap: Map<String, Any> = hashMapOf("Accept" to "application/json")

    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    @Suppress("UNUSED_PARAMETER")
    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        val builder = OkHttpClient.Builder()
            .addInterceptor(ApiHttpCommonInterceptorw(headMap))
            .cookieJar(CookieManager.cookieJar)
        // Runs after the common interceptor and cookie jar are added, so any interceptor a
        // subclass adds runs after the header one.
        handleBuilder(builder)
        return Retrofit.Builder()
            .baseUrl(XokUtils.baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)
    }
}
