// Stands in for the outside helper RingSetUtil asks for the local audio file of a URL: the file
// VideoDownloader.getUrlKey names (where DownloadUtil.downloadAudio and AudioSeparator write).
package u7ac8u7229.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e

import com.media.call.core.download.VideoDownloader

object u8836u9c45u9f15 {
    fun 龘鱅籲糴貜鱅(url: String?): String = VideoDownloader.getUrlKey(url)
}
