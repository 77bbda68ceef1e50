// Stands in for an outside list helper: 竈矡蠶鬚鱅 reverses the list in place (as Collections.reverse).
package u9b1au98b1.u7c3eu9f47u7675

import java.util.Collections

object u8c9cu8c9cu7cf4u8836u9f15u8836u7cf4 {
    fun 竈矡蠶鬚鱅(list: List<*>?) = Collections.reverse(list)
}
