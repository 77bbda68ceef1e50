// Stands in for the outside client builder ApiRetrofitClientw.handleBuilder receives: it wraps the
// okhttp3.OkHttpClient.Builder being set up; 竈爩 adds an interceptor to it.
package u9b1au8836u77e1u7cf4

import okhttp3.Interceptor
import okhttp3.OkHttpClient

object u7ac8u7229u7675u7c72 {
    class u8836u9c45u9f15(val builder: OkHttpClient.Builder) {
        fun 竈爩(interceptor: Interceptor): u8836u9c45u9f15 {
            builder.addInterceptor(interceptor)
            return this
        }
    }
}
