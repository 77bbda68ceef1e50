/*
 * Copies a request into a builder and applies each header. header() replaces any existing header
 * of the same name rather than adding a second one.
 */
package com.xy.callshow.wonderful.apiw

import okhttp3.Request

object ApigRequestHeaderHelper {
    /** A builder of the request with each entry of headMap set as a header. */
    fun getCommonHeaders(request: Request, headMap: Map<String, Any>): Request.Builder {
        val builder = request.newBuilder()
        for ((name, value) in headMap) builder.header(name, value.toString())
        return builder
    }
}
