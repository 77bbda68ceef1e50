/*
 * Every read parses the stored JSON afresh, so changing the returned list saves nothing until save
 * runs with it.
 */
package com.xy.callshow.wonderful.utilw

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Search history: a JSON list in MMKV, oldest first, each term once (screens reverse it to show the newest first). */
class SearchHiUtilsw {
    private val gson = Gson()

    val historyList: MutableList<String>
        get() {
            val json = MmkvUtilw.getString(KEY)
            if (json.isNullOrEmpty()) return ArrayList()
            return gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
        }

    /**
     * Removing before adding moves a repeated term to the end instead of storing it twice.
     */
    fun insertHistory(content: String) = save(historyList.apply { remove(content); add(content) })

    /**
     * Returns the list as saved, now without name.
     */
    fun deleteHistoryList(name: String): MutableList<String> = historyList.apply { remove(name); save(this) }

    fun clearHistory() = save(ArrayList())

    private fun save(list: List<String>) = MmkvUtilw.set(KEY, gson.toJson(list))

    companion object {
        private const val KEY = "search_history"
    }
}
