/*
 * Builds a download listener for a RingFragment. It calls toRing both when the file already exists
 * and when a download completes. Progress, pause, cancel and error events do nothing, so a failed
 * download never reaches toRing.
 */
package com.xy.callshow.wonderful.ui.ring

import com.media.call.core.download.DownloadListener
import com.media.call.core.download.DownloadTask

/** Goes on to set the ring once its audio is on disk, already there or just downloaded. */
fun downloadVideoCallback(fragment: RingFragment): DownloadListener = object : DownloadListener {
    override fun onAlreadyDownload() = fragment.toRing()
    override fun onPrepare(task: DownloadTask?) {}
    override fun onStart(task: DownloadTask?) {}
    override fun onDownloading(task: DownloadTask?) {}
    override fun onPause(task: DownloadTask?) {}
    override fun onCancel(task: DownloadTask?) {}
    override fun onCompleted(task: DownloadTask?) = fragment.toRing()
    override fun onError(task: DownloadTask?, error: Int) {}
}
