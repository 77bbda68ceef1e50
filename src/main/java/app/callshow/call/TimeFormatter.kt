package app.callshow.call

/**
 * TimeFormatter - 时间格式化工具
 *
 */
object TimeFormatter {

    /**
     * 格式化通话时长
     * 秒数转换为 00:00 格式
     *
     * @param totalSeconds 总秒数
     * @return 格式化后的时长字符串 (00:00)
     */
    fun formatDuration(totalSeconds: Int): String {
        // For example, 125 seconds gives "02:05"; minutes are not capped, so 6000 gives "100:00".
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60

        val minStr = if (minutes < 10) "0$minutes" else "$minutes"
        val secStr = if (seconds < 10) "0$seconds" else "$seconds"

        return "$minStr:$secStr"
    }
}
