/*
 * Sets an audio file as the phone's default ringtone through the MediaStore. It looks for an audio
 * row whose DATA column equals the file path. If one exists, it builds a content URI from that
 * row's ID. If not, it inserts a new row flagged as a ringtone. The resulting URI goes to
 * RingtoneManager as the default ringtone. Success is reported once through the optional Listener,
 * and every failure shows the same failure toast.
 */
package com.xy.callshow.wonderful.ui.ring

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.dorvonix.ok.utils.LogUtils
import u7ac8u7229.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u8836u9c45u9f15

object RingSetUtil {

    /**
     * Called only after the ringtone has been written, never on failure.
     */
    interface Listener {
        fun onSuccess()
    }
    fun setDefaultRing(
        activity: Activity?, path: String?,
        mediaName: String?, authName: String?,
        linstener: Listener?
    ) {
        // Any exception, including a null activity or a refused settings write, ends in the
        // failure toast, with no onSuccess.
        try {
            // filePath is what 龘鱅籲糴貜鱅 returns for path. It is used both to choose the audio table
            // and as the DATA value to match or insert.
            val filePath = u8836u9c45u9f15.龘鱅籲糴貜鱅(path)

            // MediaStore picks the internal or external audio table from the path, so the lookup
            // and the insert both use the same table.
            val u = MediaStore.Audio.Media.getContentUriForPath(filePath)
            // 查询音乐库中是否存在
            val cursor: Cursor? = activity!!.contentResolver.query(
                u,
                arrayOf(MediaStore.Audio.Media._ID),
                MediaStore.Audio.Media.DATA + "=? ", arrayOf(filePath),//参数
                null
            )

            // An existing row is reused. For example, _ID 42 gives the table URI with "/42"
            // appended.
            if (cursor != null && cursor.moveToFirst()) {
                val uri =
                    Uri.withAppendedPath(u, "" + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)))
                LogUtils.e("ring uri 111" + uri)
                if (uri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    // onSuccess runs only after this call returns.
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
                    linstener?.onSuccess()

                }
            } else {
                // When no row matches, a new entry is inserted for this file, with the given title
                // and artist, and flagged as a ringtone and as music.
                val values = ContentValues()
                // 把文件插入到音乐库中
                values.put(MediaStore.MediaColumns.DATA, filePath)
                values.put(MediaStore.MediaColumns.TITLE, mediaName)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
                values.put(MediaStore.Audio.Media.ARTIST, authName)
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, true)

                if (activity.contentResolver == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    cursor?.close()
                    // This early return closes the cursor itself, because it skips the close at
                    // the end.
                    return
                } else {
                    val uri = activity.contentResolver.insert(u, values)
                    LogUtils.e("ring uri 222" + uri)
                    // A failed insert returns a null URI, which shows the failure toast without
                    // changing the ringtone.
                    if (uri == null) Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    else {
                        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
                        linstener?.onSuccess()
                    }
                }
            }

            // The cursor is closed on both the reuse path and the insert path.
            cursor?.close()
        } catch (e: Exception) {
            // The toast is skipped when activity is null, so a null activity fails silently.
            activity?.let { Toast.makeText(it, "设置铃声失败！", Toast.LENGTH_SHORT).show() }
        }
    }
}
