/*
 * Implements the dialog's click callback with an empty body, so a click adds no work.
 */
package com.xy.callshow.wonderful.ui.ring

import com.xy.callshow.wonderful.dilogw.SetTingShowDialog

class RingFragmentPermissionFailListener : SetTingShowDialog.Linstener {
    override fun onClick() {
    }
}
