package com.xy.callshow.wonderful.apiw

class ApiExceptionw(val code: Int, message: String) : RuntimeException(message)
