/*
 * Each method reads and parses the whole stored list, and save rewrites all of it. insertHistory
 * keeps duplicates, while deleteHistory drops every entry that shares the bean's id.
 */
package com.xy.callshow.wonderful.utilw

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.media.call.core.download.VideoDownloader
import com.xy.callshow.wonderful.bean.VideoListBean

/** Call-show history: a JSON list in MMKV, oldest first (screens reverse it to show the newest first). */
object ShowResultUtilsw {
    private const val KEY = "show_result_history"
    private val gson = Gson()

    fun getHistoryList(): MutableList<VideoListBean.DataDTO> {
        val json = MmkvUtilw.getString(KEY)
        if (json.isNullOrEmpty()) return ArrayList()
        return gson.fromJson(json, object : TypeToken<ArrayList<VideoListBean.DataDTO>>() {}.type)
    }

    fun insertHistory(bean: VideoListBean.DataDTO) = save(getHistoryList().apply { add(bean) })

    /** Id of the entry whose downloaded video file is [url] (the "CallPhoneVideo" path). */
    fun findIdByUrl(url: String?): String? =
        getHistoryList().firstOrNull { VideoDownloader.getPath(it.url) == url }?.id

    fun findHistoryById(id: String?): VideoListBean.DataDTO? = getHistoryList().firstOrNull { it.id == id }

    fun deleteHistory(bean: VideoListBean.DataDTO) = save(getHistoryList().filter { it.id != bean.id })

    private fun save(list: List<VideoListBean.DataDTO>) = MmkvUtilw.set(KEY, gson.toJson(list))
}
