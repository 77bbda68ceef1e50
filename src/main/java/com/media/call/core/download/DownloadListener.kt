/*
 * Callback contract for VideoDownloader. onAlreadyDownload carries no task because none is created
 * then, and VideoDownloader passes -1 as every error code.
 */
package com.media.call.core.download

/** Download events, all delivered on the main thread. */
interface DownloadListener {
    fun onAlreadyDownload()
    fun onPrepare(task: DownloadTask?)
    fun onStart(task: DownloadTask?)
    fun onDownloading(task: DownloadTask?)
    fun onPause(task: DownloadTask?)
    fun onCancel(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
    fun onError(task: DownloadTask?, error: Int)
}
