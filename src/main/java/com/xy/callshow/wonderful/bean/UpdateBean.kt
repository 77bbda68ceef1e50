/*
 * The fields are private with getters only, and Gson still fills them by reflection. configValue
 * is itself JSON text that needs a second parse.
 */
package com.xy.callshow.wonderful.bean

/** data of configInfo/list.json: {"status":1,"configValue":"<UpdateInfoBean as a JSON string>"} */
class UpdateBean {
    private var status: Int? = null
    private var configValue: String? = null

    fun getStatus(): Int? = status
    fun getConfigValue(): String? = configValue
}
