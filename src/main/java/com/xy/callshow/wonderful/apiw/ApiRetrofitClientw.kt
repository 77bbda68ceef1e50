/*
 * Creates an ApigService through the base client's getService for the given host type, only on
 * first access, and adds one extra interceptor to the OkHttp builder.
 */
package com.xy.callshow.wonderful.apiw

import okhttp3.OkHttpClient

/**
 * API——Retrofit管理类
 */
class ApiRetrofitClientw(hostType: Int) : ApiBaseRetrofitClientw() {

    /**
     * 获取api实例
     */
    val service: ApigService by lazy {
        getService(ApigService::class.java, hostType)
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.addInterceptor(u7ac8u7229.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u8836u9c45u9f15.糴蠶竈颱癵籲鼕癵簾.蠶鱅鼕())
    }
}
