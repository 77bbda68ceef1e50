/*
 * Fetches update information from the repository and publishes a successful result through a
 * LiveData the UI can observe. Any other result only shows a short toast. The request runs inside
 * launchRequest, with the repository call moved onto the IO dispatcher.
 */
package com.xy.callshow.wonderful.vm

import androidx.lifecycle.MutableLiveData
import app.data.repo.repo.app.MainRepository
import com.dorvonix.ok.utils.ToastUtils
import com.xy.callshow.wonderful.bean.UpdateBean
import com.xy.callshow.wonderful.bean.UpdateRequest
import com.xy.callshow.wonderful.bean.base.ResultData
import com.xy.callshow.wonderful.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(private val mainRepositoryw: MainRepository) : BaseViewModel() {
    private val updateLiveData = MutableLiveData<UpdateBean>()

    /**
     * 更新
     */
    fun getMainUpdate(body: UpdateRequest) =
        launchRequest {
            // withContext runs the call on Dispatchers.IO and then returns to the launching
            // coroutine's context before the result is handled.
            when (val result = withContext(Dispatchers.IO) { mainRepositoryw.getUpdate(body) }) {
                is ResultData.Success -> {
                    getUpdateLiveData().value = result.data
                }

                else -> ToastUtils.showShort("您已是最新版本")
            }
        }

    fun getUpdateLiveData(): MutableLiveData<UpdateBean> = updateLiveData

}
