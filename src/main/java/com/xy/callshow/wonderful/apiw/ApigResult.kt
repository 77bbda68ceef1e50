/*
 * Wraps an API response; apiData throws ApiExceptionw unless code is 200, otherwise returns data,
 * possibly null.
 */
package com.xy.callshow.wonderful.apiw

data class ApigResult<T>(
    val code: Int,
    val message: String,
    var data: T,
) {

    /**
     * 获取接口返回数据
     */
    fun apiData(): T? {
        if (code != 200) {
            throw ApiExceptionw(code, message)
        }
        if (data != null) {
            return data
        }
        return null
    }
}
