/*
 * Sends ring audio through VideoDownloader's overload that takes a path, so the file lands as .m4a
 * under files/audio rather than at the video path. Callbacks follow VideoDownloader's order and
 * threading.
 */
package com.toolkit.base.util.download

import com.media.call.core.download.DownloadListener
import com.media.call.core.download.VideoDownloader

object DownloadUtil {
    /** Downloads a ring's audio to VideoDownloader.getUrlKey(url), the file RingSetUtil sets. */
    fun downloadAudio(url: String?, callback: DownloadListener) =
        VideoDownloader.download(url, VideoDownloader.getUrlKey(url), callback)
}
