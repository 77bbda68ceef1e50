/*
 * Adds common headers from ApigRequestHeaderHelper to every outgoing request, then sends it down
 * the chain. If the host cannot be resolved, it replaces XokUtils.config with a new BuConfig,
 * rewrites the URL's base prefix and sends the request one more time. Any failure on that second
 * call propagates to the caller.
 */
package com.xy.callshow.wonderful.apiw

import android.util.Log
import com.dorvonix.ok.XokUtils
import com.dorvonix.ok.yapi.BuConfig
import java.io.IOException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 公共拦截器
 */
class ApiHttpCommonInterceptorw(var headMap: Map<String, Any>?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // headMap must be set before the first request: the !! throws a NullPointerException when
        // it is null.
        val builder = ApigRequestHeaderHelper.getCommonHeaders(original, headMap!!)
        val request = builder.build()
        return try {
            chain.proceed(request)
        } catch (e: Exception) {
            if (e is UnknownHostException) {
                // 域名无法解析时切换到备用地址后重试
                val oldUrl = request.url.toString()
                // Read before the config is replaced, so the replace swaps the base URL read
                // before the switch for the one read after it.
                val newUrl = XokUtils.baseUrl
                XokUtils.config = BuConfig(false)
                val url = oldUrl.replace(
                    newUrl,
                    XokUtils.baseUrl,
                    false
                )
                builder.url(url)
                val rewriteRequest = builder.build()
                Log.e(TAG, rewriteRequest.url.toString() + "=============主工程==============")
                chain.proceed(rewriteRequest)
            } else {
                // Every exception other than UnknownHostException is rethrown unchanged.
                throw e
            }
        }
    }

    companion object {
        private const val TAG = "okhttp"
    }
}
