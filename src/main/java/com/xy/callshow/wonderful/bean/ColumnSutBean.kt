/*
 * Gson fills id and name. isSelected is UI state absent from the JSON and defaults to false.
 */
package com.xy.callshow.wonderful.bean

/** p/q_col_sub (ring columns): {"data":{"cols":[{"id","name"}]}} */
class ColumnSutBean {
    var data: Data? = null

    class Data {
        var cols: List<Col>? = null

        class Col {
            var id: String? = null
            var name: String? = null
            var isSelected: Boolean = false
        }
    }
}
