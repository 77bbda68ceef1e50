// Stands in for Anko's sdk27.coroutines onClick {}: runs the handler in a coroutine on each click.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Takes no coroutine context, unlike Anko's, which accepts one defaulting to the main dispatcher.
 */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> CoroutineScope(Dispatchers.Main).launch { handler(v) } }
}
