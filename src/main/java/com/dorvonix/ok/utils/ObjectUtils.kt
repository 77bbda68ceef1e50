/*
 * Answers emptiness checks. Anything that is not text, a collection or a map counts as non-empty,
 * so an empty array or 0 yields true.
 */
package com.dorvonix.ok.utils

object ObjectUtils {
    /** Not null and, for text, collections and maps, not empty. */
    fun isNotEmpty(obj: Any?): Boolean = when (obj) {
        null -> false
        is CharSequence -> obj.isNotEmpty()
        is Collection<*> -> obj.isNotEmpty()
        is Map<*, *> -> obj.isNotEmpty()
        else -> true
    }
}
