// Stands in for the outside interceptor type ApiHttpCommonInterceptorw implements; it hands on to
// okhttp3.Interceptor, so the app's interceptor can be added to an OkHttpClient. The chain wraps
// okhttp3.Interceptor.Chain (request(), 蠶鱅鼕 = proceed); the request is okhttp3.Request
// (鬚蠶矡糴() = url) and its builder okhttp3.Request.Builder (鬚蠶矡糴(url) = url(url), 鬚鬚鷙貜籲() = build()).
package u9b1au8836u77e1u7cf4

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

interface u9b1au7ac8u9f47u7ac8u77e1u7cf4 : Interceptor {
    fun intercept(chain: u8836u9c45u9f15): u7ac8u9f15u9dd9u8836u7229u7675

    override fun intercept(chain: Interceptor.Chain): Response = intercept(u8836u9c45u9f15(chain))

    fun Request.鬚蠶矡糴(): HttpUrl = url

    fun Request.Builder.鬚蠶矡糴(u: String): Request.Builder = this.url(u)

    fun Request.Builder.鬚鬚鷙貜籲(): Request = build()

    class u8836u9c45u9f15(val chain: Interceptor.Chain) {
        fun request(): Request = chain.request()

        fun 蠶鱅鼕(request: Request): u7ac8u9f15u9dd9u8836u7229u7675 = chain.proceed(request)
    }
}
