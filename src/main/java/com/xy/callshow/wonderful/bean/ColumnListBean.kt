/*
 * Gson fills the fields from matching JSON keys. isPlaying is not in the payload; it holds per-row
 * playback state and starts false.
 */
package com.xy.callshow.wonderful.bean

/** p/q_colres and p/search: {"data":[{"id","title","aword","audiourl","singer"}]} */
class ColumnListBean {
    var data: List<Data>? = null

    class Data {
        var id: String? = null
        var title: String? = null
        var aword: String? = null
        var audiourl: String? = null
        var singer: String? = null
        var isPlaying: Boolean = false
    }
}
