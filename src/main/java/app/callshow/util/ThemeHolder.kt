package app.callshow.util

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.xy.callshow.wonderful.R

/**
 * Built on first access, then reused.
 */
private val gson by lazy { Gson() }

// Falls back to the default theme resource id when none is stored
val theme: Int
    get() = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
