/*
 * Gson fills the video fields. isSelected is nullable UI state for HistoryAdapter's edit mode,
 * which treats null as unchecked.
 */
package com.xy.callshow.wonderful.bean

/** p/q_colres_vr: {"data":[{"id","nm","url","pvurl","song":{"name","singer"}}]} */
class VideoListBean {
    var data: List<DataDTO>? = null

    class DataDTO {
        var id: String? = null
        var nm: String? = null
        var url: String? = null
        var pvurl: String? = null
        var song: SongDTO? = null
        var isSelected: Boolean? = false
    }

    class SongDTO {
        var name: String? = null
        var singer: String? = null
    }
}
