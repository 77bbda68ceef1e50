/*
 * Base for view models that run requests in viewModelScope, which cancels them when the view model
 * is cleared.
 */
package com.xy.callshow.wonderful.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvonix.ok.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    /** Runs [block] on the main thread in viewModelScope; an error is logged and dropped. */
    fun launchRequest(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            LogUtils.e("launchRequest ${e.message}")
        }
    }
}
