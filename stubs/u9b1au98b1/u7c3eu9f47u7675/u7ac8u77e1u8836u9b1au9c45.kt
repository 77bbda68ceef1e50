// Stands in for an outside list helper (HomeFragment): 竈爩癵籲 returns a new list without the given item.
package u9b1au98b1.u7c3eu9f47u7675

object u7ac8u77e1u8836u9b1au9c45 {
    fun <T> 竈爩癵籲(list: List<T>, item: T): List<T> = list.filter { it != item }
}
