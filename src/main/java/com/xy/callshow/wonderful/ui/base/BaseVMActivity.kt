/*
 * Creates the view model lazily on the first getMViewModel call. startObserve runs after
 * BaseActivity's onCreate, so observers attach only after initView and initData have run.
 */
package com.xy.callshow.wonderful.ui.base

import android.os.Bundle
import com.xy.callshow.wonderful.vm.base.BaseViewModel

abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {
    private val viewModelLazy = lazy { initVM() }

    abstract fun initVM(): VM
    abstract fun startObserve()

    fun getMViewModel(): VM = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startObserve()
    }
}
