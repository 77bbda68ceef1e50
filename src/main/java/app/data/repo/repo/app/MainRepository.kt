/*
 * Fetches the app's update config from the server and turns every outcome into ResultData. Callers
 * branch on Success or Error and never see a thrown exception. A new ApiRetrofitClientw is
 * constructed on each call.
 */
package app.data.repo.repo.app

import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.bean.UpdateBean
import com.xy.callshow.wonderful.bean.UpdateRequest
import com.xy.callshow.wonderful.bean.base.ResultData

class MainRepository {
    /** Version info by config key; a non-200 code (ApiExceptionw), no data or a network error gives Error. */
    suspend fun getUpdate(request: UpdateRequest): ResultData<UpdateBean> = try {
        ResultData.Success(ApiRetrofitClientw(1).service.getUpdate(request).apiData()!!)
    } catch (e: Exception) {
        ResultData.Error
    }
}
