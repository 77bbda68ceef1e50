package com.media.call.core.download

class DownloadTask(val url: String?, val path: String) {
    /** Percent done, 0..100. */
    @Volatile
    var progress: Float = 0f
}
