/*
 * Boots app-wide services when the process starts: it stores the application context, then
 * initialises MMKV, Koin and JPush in that order.
 */
package com.xy.callshow.wonderful.appw

import android.app.Application
import android.content.Context
import app.data.repo.repo.app.MainRepository
import cn.jpush.android.api.JPushInterface
import com.tencent.mmkv.MMKV
import com.xy.callshow.wonderful.vm.MainViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

open class MyApplicationw : Application() {
    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set first because SPUtils, ToastUtils, VideoDownloader and AppUtils all read it. Reading
        // it before onCreate throws UninitializedPropertyAccessException.
        context = this
        MMKV.initialize(this)
        startKoin {
            androidContext(this@MyApplicationw)
            modules(module {
                // One MainRepository instance is shared by every MainViewModel that Koin creates.
                single { MainRepository() }
                viewModel { MainViewModel(get()) }
            })
        }
        JPushInterface.init(this)
    }
}
