/*
 * Copies the audio track of a media file into a new MPEG-4 file by feeding a MediaExtractor into a
 * MediaMuxer, and reports the outcome through the optional Callback. The extractor is opened
 * first, then the output file is prepared, then samples are copied. Their timestamps are rebuilt
 * from a fixed step measured between two early samples.
 */
package app.callshow.call

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer

/**
 * AudioSeparator - 音频分离器
 * 
 * 从视频文件中提取音频轨道并保存为新文件
 *
 */
object AudioSeparator {

    /**
     * 分离回调接口
     */
    interface Callback {
        /**
         * Called with true on success, or false when the video can't be read or separation fails.
         */
        fun onResult(success: Boolean?)
    }

    /**
     * 从视频文件中分离音频
     *
     * @param videoPath 视频文件路径
     * @param outputPath 输出音频文件路径
     * @param callback 结果回调
     */
    @SuppressLint("WrongConstant")
    fun separate(videoPath: String, outputPath: String, callback: Callback?) {
        // Stays 0 unless an audio track is found; a missing audio track shows up later, when
        // audioFormat is dereferenced.
        var audioTrackIndex = 0

        val videoFile = File(videoPath)
        val extractor = MediaExtractor()

        try {
            // A read failure releases the extractor and reports false before the output file is
            // touched.
            extractor.setDataSource(videoFile.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
            extractor.release()
            callback?.onResult(false)
            return
        }

        var audioFormat: MediaFormat? = null

        // Every track is checked, so when there are several audio tracks the last one wins.
        for (i in 0 until extractor.trackCount) {
            val mediaFormat = extractor.getTrackFormat(i)
            if (mediaFormat.getString(MediaFormat.KEY_MIME).contains("audio")) {
                audioTrackIndex = i
                audioFormat = mediaFormat
            }
        }

        val generatedFile = File(outputPath)
        // An existing output is deleted here and then recreated inside the try block by the exists
        // check further down.
        if (generatedFile.exists()) {
            generatedFile.delete()
        } else {
            generatedFile.parentFile.mkdirs()
            generatedFile.createNewFile()
        }

        try {
            // With no audio track, audioFormat is null, so this throws and the generic catch
            // reports false.
            val byteBuffer = ByteBuffer.allocate(if (audioFormat!!.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 500 * 1024)

            extractor.selectTrack(audioTrackIndex)
            val trackFormat = extractor.getTrackFormat(audioTrackIndex)

            if (!generatedFile.exists()) {
                // 判断上级目录是否存在
                if (!generatedFile.parentFile.exists()) {
                    generatedFile.parentFile.mkdirs()
                }
                // 创建文件
                if (!generatedFile.createNewFile()) {
                    Log.e("Mp4Separater", "音频文件创建失败")
                }
            }

            val mMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            //音频加入混合器
            val audioTrackIndexTemp = mMuxer.addTrack(trackFormat)

            // Tracks must be added before start, and the muxer accepts samples only after this
            // call.
            mMuxer.start()

            val buffer = ByteBuffer.allocate(500 * 1024)
            val bufferInfo = MediaCodec.BufferInfo()

            extractor.readSampleData(buffer, 0)

            // Skips the first sample only when its flags equal exactly the sync flag, so the two
            // timestamps below then come from later samples.
            if (extractor.sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                extractor.advance()
            }

            extractor.readSampleData(buffer, 0)
            val firstVideoPTS = extractor.sampleTime
            extractor.advance()

            extractor.readSampleData(buffer, 0)
            val secondVideoPTS = extractor.sampleTime
            // The gap between two consecutive samples becomes the fixed step for every written
            // sample; for example, PTS 0 and 23219 give a step of 23219 µs.
            var presentationTimeUs = Math.abs(secondVideoPTS - firstVideoPTS)

            extractor.unselectTrack(audioTrackIndex)
            extractor.selectTrack(audioTrackIndex)

            while (true) {
                val readSampleSize = extractor.readSampleData(buffer, 0)
                if (readSampleSize < 0) {
                    break
                }

                bufferInfo.flags = extractor.sampleFlags
                extractor.advance()

                bufferInfo.size = readSampleSize
                bufferInfo.offset = 0
                // Timestamps are rebuilt rather than copied: starting from 0, the n-th written
                // sample gets n times the step, so with a step of 23219 the first three samples
                // get 23219, 46438 and 69657.
                bufferInfo.presentationTimeUs += presentationTimeUs

                mMuxer.writeSampleData(audioTrackIndexTemp, buffer, bufferInfo)
            }

            // Stopping finalizes the MPEG-4 file, and success is reported only after this.
            mMuxer.stop()
            mMuxer.release()
            extractor.release()

            Log.e("Mp4Separater", "提取成功")
            callback?.onResult(true)
        } catch (e: FileNotFoundException) {
            Log.e("Mp4Separater", "separate: 错误原因=$e")
            e.printStackTrace()
            callback?.onResult(false)
        } catch (e: Exception) {
            Log.e("Mp4Separater", "separate: 222错误原因=$e")
            e.printStackTrace()
            callback?.onResult(false)
        }
        // Runs after either outcome of the try block, but not after the early return on a read
        // failure.
        extractor.release()
    }
}
