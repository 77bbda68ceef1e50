/*
 * Gson fills id and name. selected is UI state read by VideoSubAdapter and defaults to false.
 */
package com.xy.callshow.wonderful.bean

/** p/q_col_sub (video categories): {"data":{"cols":[{"id","name"}]}} */
class VideoSubBean {
    var data: DataDTO? = null

    class DataDTO {
        var cols: List<ColsDTO>? = null

        class ColsDTO {
            var id: String? = null
            var name: String? = null
            var selected: Boolean = false
        }
    }
}
