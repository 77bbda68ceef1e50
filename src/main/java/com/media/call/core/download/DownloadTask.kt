/*
 * Shares one download's progress between the worker thread and the main-thread callbacks, which is
 * why progress is volatile.
 */
package com.media.call.core.download

class DownloadTask {
    /** Percent done, 0..100. */
    @Volatile
    var progress: Float = 0f
}
