/*
 * Extends the JPush DActivity without adding behaviour; both overridden methods only call the
 * superclass implementation.
 */
package com.xy.callshow.wonderful.ui.jpush

import android.content.Intent
import android.os.Bundle

import cn.jpush.android.service.DActivity

class MyDActivity : DActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
