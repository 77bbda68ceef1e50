// Stands in for the outside response type the interceptor chain returns: okhttp3.Response.
package u9b1au8836u77e1u7cf4

typealias u7ac8u9f15u9dd9u8836u7229u7675 = okhttp3.Response
