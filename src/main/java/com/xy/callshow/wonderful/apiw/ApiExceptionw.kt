/*
 * code is a plain constructor parameter, so only the message is kept.
 */
package com.xy.callshow.wonderful.apiw

class ApiExceptionw(code: Int, message: String) : RuntimeException(message)
