package com.xy.callshow.wonderful.bean

import android.net.Uri

/** A local video of the MediaStore. */
data class VideoInfo(var id: Long = 0, var duration: Int = 0, var contentUri: Uri? = null)
