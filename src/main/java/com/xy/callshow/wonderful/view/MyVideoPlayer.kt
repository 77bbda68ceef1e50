/*
 * A JzvdStd player that exposes its poster image as thumbImageView and offers a static volume
 * switch.
 */
package com.xy.callshow.wonderful.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

class MyVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    JzvdStd(context, attrs) {

    /** The cover shown before playback. */
    val thumbImageView: ImageView
        get() = posterImageView

    companion object {
        /** 0 mutes, 1 restores the volume of the player now playing. */
        @JvmStatic
        fun setVolume(volume: Int) {
            // Acts only on Jzvd.CURRENT_JZVD, setting both channels; with no current player or
            // media interface, nothing happens.
            Jzvd.CURRENT_JZVD?.mediaInterface?.setVolume(volume.toFloat(), volume.toFloat())
        }
    }
}
