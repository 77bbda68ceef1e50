/*
 * Parsed from UpdateBean's configValue string, with fields readable only through getters. Any key
 * absent from the JSON stays null, so mustUpdate can be null as well as true or false.
 */
package com.xy.callshow.wonderful.bean

/** configValue of version_message_info: {"versionId","versionBody","downloadUrl","mustUpdate":bool} */
class UpdateInfoBean {
    private var versionId: String? = null
    private var versionBody: String? = null
    private var downloadUrl: String? = null
    private var mustUpdate: Boolean? = null

    fun getVersionId(): String? = versionId
    fun getVersionBody(): String? = versionBody
    fun getDownloadUrl(): String? = downloadUrl
    fun getMustUpdate(): Boolean? = mustUpdate
}
