/*
 * Sends the user to this app's details page in system settings when sure is pressed. The package:
 * URI names the app, and the dialog has already closed.
 */
package com.xy.callshow.wonderful.dilogw

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.xy.callshow.wonderful.R

/** A needed permission was refused: offers the app's system settings page. */
class PermissionWarningDialog(context: Context) : SureDialog(context, R.layout.dialog_permission_warning) {
    override fun onSure() {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
    }
}
