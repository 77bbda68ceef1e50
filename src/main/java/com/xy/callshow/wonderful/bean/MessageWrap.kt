/*
 * getInstance builds a new wrap on every call, and its message cannot change afterwards.
 */
package com.xy.callshow.wonderful.bean

/** EventBus message. */
class MessageWrap private constructor(val message: String) {
    companion object {
        fun getInstance(message: String) = MessageWrap(message)
    }
}
