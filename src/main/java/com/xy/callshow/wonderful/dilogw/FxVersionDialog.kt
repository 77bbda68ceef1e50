/*
 * Builds the whole update prompt in its initializer from the given version, body, url and must
 * flag. Nothing can be changed after construction.
 */
package com.xy.callshow.wonderful.dilogw

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.TextView
import com.xy.callshow.wonderful.R

/** A newer version: shows it and opens its download url; a must-update can't be put off. */
class FxVersionDialog(context: Context, version: String, body: String, url: String, must: Boolean) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_fx_version)
        // A must-update ignores back presses and outside taps, and the cancel button is hidden, so
        // the sure button is the only way out.
        setCancelable(!must)
        findViewById<TextView>(R.id.tv_dialog_title).text = "发现新版本 V$version"
        findViewById<TextView>(R.id.tv_dialog_content).text = body
        findViewById<View>(R.id.tv_dialog_cancel).apply {
            visibility = if (must) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        findViewById<View>(R.id.tv_dialog_sure).setOnClickListener {
            // A must-update stays open after the sure tap, so the prompt is still showing when the
            // user returns from the viewer. Otherwise the dialog closes before the url is opened.
            if (!must) dismiss()
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
