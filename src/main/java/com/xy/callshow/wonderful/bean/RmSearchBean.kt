/*
 * Holds the list of search words; a missing data key leaves it null.
 */
package com.xy.callshow.wonderful.bean

/** p/q_skw: {"data":["word", ...]} */
class RmSearchBean {
    var data: List<String>? = null
}
