/*
 * Streams a URL to a fixed local path on a background thread and reports each stage to a
 * DownloadListener through main-thread posts. If the target file already exists, it skips straight
 * to onAlreadyDownload. Bytes go first to a .tmp sibling, which is renamed into place only after
 * both streams close, so the target path exists only for complete downloads. Any failure deletes
 * the .tmp file and reports onError.
 */
package com.media.call.core.download

import android.os.Handler
import android.os.Looper
import com.xy.callshow.wonderful.appw.MyApplicationw
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * Downloads a URL to a file of the app's files dir named after the MD5 of the URL:
 * videos to files/video/<md5>.mp4 (getPath), audio to files/audio/<md5>.m4a (getUrlKey).
 */
object VideoDownloader {
    /**
     * Created on the first download and reused by all later ones.
     */
    private val client by lazy { OkHttpClient() }
    /**
     * Every listener callback is posted here, so callbacks run on the main thread in the order
     * they were posted.
     */
    private val main = Handler(Looper.getMainLooper())

    fun getPath(url: String?): String = file("video", url, ".mp4")

    /** The audio file of a URL: where DownloadUtil.downloadAudio and AudioSeparator write. */
    fun getUrlKey(url: String?): String = file("audio", url, ".m4a")

    private fun file(dir: String, url: String?, ext: String): String {
        // Each of the 16 digest bytes becomes two lowercase hex digits, and negative bytes print
        // unsigned (-1 becomes ff), giving 32-character names. A null url hashes the text "null".
        val md5 = MessageDigest.getInstance("MD5").digest(url.toString().toByteArray())
            .joinToString("") { "%02x".format(it) }
        return File(MyApplicationw.context.filesDir, "$dir/$md5$ext").absolutePath
    }

    fun download(url: String?, listener: DownloadListener) = download(url, getPath(url), listener)

    internal fun download(url: String?, path: String, listener: DownloadListener) {
        val target = File(path)
        if (target.exists()) {
            main.post { listener.onAlreadyDownload() }
            return
        }
        val task = DownloadTask()
        main.post { listener.onPrepare(task) }
        Thread {
            val tmp = File("$path.tmp")
            try {
                main.post { listener.onStart(task) }
                // A null url throws here and, like an unsuccessful HTTP code, ends in the catch
                // block as onError.
                client.newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body!!
                    val total = body.contentLength()
                    tmp.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        tmp.outputStream().use { out ->
                            val buf = ByteArray(8192)
                            var done = 0L
                            // Starts at -1 so the first chunk always posts, even when progress
                            // stays 0 because the length is unknown.
                            var shown = -1
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                done += n
                                // contentLength is -1 when unknown, which leaves progress at 0.
                                // For a 1000-byte body, 250 bytes read gives 25.0.
                                if (total > 0) task.progress = done * 100f / total
                                // Posts only when the whole percent changes, so there are at most
                                // about 101 posts. Listeners read the live task, so its progress
                                // may have moved on by the time a callback runs.
                                if (task.progress.toInt() != shown) {
                                    shown = task.progress.toInt()
                                    main.post { listener.onDownloading(task) }
                                }
                            }
                        }
                    }
                }
                if (!tmp.renameTo(target)) throw IOException("rename failed: $path")
                main.post { listener.onCompleted(task) }
            } catch (e: Exception) {
                tmp.delete()
                main.post { listener.onError(task, -1) }
            }
        }.start()
    }
}
