/*
 * Gson maps the key and url JSON fields directly onto these properties.
 */
package com.xy.callshow.wonderful.bean

/** An item of protocol/config/getConfig.json data: {"key","url"} */
class AgreementConfig {
    var key: String? = null
    var url: String? = null
}
