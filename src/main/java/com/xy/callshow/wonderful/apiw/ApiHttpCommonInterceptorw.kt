package com.xy.callshow.wonderful.apiw

import android.util.Log
import com.dorvonix.ok.XokUtils
import com.dorvonix.ok.yapi.BuConfig
import java.io.IOException
import java.net.UnknownHostException
import u9b1au8836u77e1u7cf4.u7ac8u9f15u9dd9u8836u7229u7675
import u9b1au8836u77e1u7cf4.u9b1au7ac8u9f47u7ac8u77e1u7cf4

/**
 * 公共拦截器
 */
class ApiHttpCommonInterceptorw(var headMap: Map<String, Any>?) : u9b1au7ac8u9f47u7ac8u77e1u7cf4 {
    @Throws(IOException::class)
    override fun intercept(chain: u9b1au7ac8u9f47u7ac8u77e1u7cf4.u8836u9c45u9f15): u7ac8u9f15u9dd9u8836u7229u7675 {
        val original = chain.request()
        // headMap must be non-null here; a null map fails every request with NullPointerException.
        val newRequest = ApigRequestHeaderHelper.getCommonHeaders(original, headMap!!)
        val builder = newRequest.鬚鬚鷙貜籲()
        val response = try {
            chain.蠶鱅鼕(builder)
        } catch (e: Exception) {
            if (e is UnknownHostException) {
                // 域名无法解析时切换到备用地址后重试
                try {
                    val oldUrl = builder.鬚蠶矡糴().toString()
                    // Read before the config is reassigned, so it holds the base URL in effect
                    // before the switch.
                    val newUrl = XokUtils.baseUrl
                    // This changes shared XokUtils state, not just this request.
                    XokUtils.config = BuConfig(false)
                    // Case-sensitive replace of every occurrence of the earlier base with
                    // XokUtils.baseUrl read after the switch; if both are equal the URL stays
                    // unchanged.
                    val url = oldUrl.replace(
                        newUrl,
                        XokUtils.baseUrl,
                        false
                    )
                    newRequest.鬚蠶矡糴(url)
                    val rewriteRequest = newRequest.鬚鬚鷙貜籲()
                    Log.e(TAG, rewriteRequest.鬚蠶矡糴().toString() + "=============主工程==============")
                    // Only one retry: a second failure propagates and no further fallback is
                    // tried.
                    chain.蠶鱅鼕(rewriteRequest)
                } catch (e2: Exception) {
                    throw e2
                }

            } else {
                // Failures other than UnknownHostException are rethrown without retry.
                throw e
            }
        }
        return response!!
    }

    companion object {
        private const val TAG = "okhttp"
    }
}
