// Stands in for an outside click extension on View (ContactActivityw): block runs on each click.
package u7ac8u7229.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98

import android.view.View

@Suppress("UNCHECKED_CAST")
fun <T : View> T.蠶鱅鼕(block: (T) -> Unit) = setOnClickListener { block(it as T) }
