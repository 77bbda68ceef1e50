/*
 * Gson fills province, city and sp; any field missing from the response stays null.
 */
package com.xy.callshow.wonderful.bean

/** phonearea.php: {"data":{"province","city","sp"}} */
class PhoneAddressBean {
    var data: Data? = null

    class Data {
        var province: String? = null
        var city: String? = null
        var sp: String? = null
    }
}
