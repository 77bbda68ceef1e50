// Stands in for the outside interceptor factory ApiRetrofitClientw.handleBuilder adds to the OkHttp
// client: an interceptor that logs each call.
package u7ac8u7229.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98

import android.util.Log
import okhttp3.Interceptor

object u8836u9c45u9f15 {
    object 糴蠶竈颱癵籲鼕癵簾 {
        fun 蠶鱅鼕(): Interceptor = Interceptor { chain ->
            val request = chain.request()
            Log.d("okhttp", "--> ${request.method} ${request.url}")
            chain.proceed(request).also { Log.d("okhttp", "<-- ${it.code} ${request.url}") }
        }
    }
}
