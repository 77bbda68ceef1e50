/*
 * Error is one shared object typed Nothing, so it fits any ResultData<T>.
 */
package com.xy.callshow.wonderful.bean.base

sealed class ResultData<out T> {
    data class Success<out T>(val data: T) : ResultData<T>()
    object Error : ResultData<Nothing>()
}
