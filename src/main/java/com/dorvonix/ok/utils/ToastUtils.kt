/*
 * Shows short toasts through the application context, so callers need no Activity. It must be
 * called from a thread with a Looper.
 */
package com.dorvonix.ok.utils

import android.widget.Toast
import com.xy.callshow.wonderful.appw.MyApplicationw

object ToastUtils {
    fun showShort(msg: CharSequence?) {
        Toast.makeText(MyApplicationw.context, msg, Toast.LENGTH_SHORT).show()
    }
}
