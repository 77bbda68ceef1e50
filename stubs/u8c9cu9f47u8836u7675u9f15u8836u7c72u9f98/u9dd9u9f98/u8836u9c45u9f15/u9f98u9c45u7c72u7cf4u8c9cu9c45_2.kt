// Stands in for an outside type MainActivity declares a field of (the field is never set or read).
package u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u9dd9u9f98.u8836u9c45u9f15

class u9f98u9c45u7c72u7cf4u8c9cu9c45_2 {
    class u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e
}
