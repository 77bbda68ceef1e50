/*
 * Declares the Retrofit endpoints as suspend functions, so callers run them inside coroutines. The
 * GET calls take all their parameters through a query map, while the gj_app POST calls send a
 * request object as the body, or none at all. Responses either decode straight into bean types or
 * arrive wrapped in ApigResult, whose apiData must be called to check for code 200. p/q_col_sub is
 * requested by two methods that decode into different beans. @JvmSuppressWildcards keeps Map and
 * List free of wildcards in the Java signatures Retrofit reads.
 */
package com.xy.callshow.wonderful.apiw

import com.xy.callshow.wonderful.bean.AgreementConfig
import com.xy.callshow.wonderful.bean.ColumnListBean
import com.xy.callshow.wonderful.bean.ColumnSutBean
import com.xy.callshow.wonderful.bean.FeedbackBean
import com.xy.callshow.wonderful.bean.PhoneAddressBean
import com.xy.callshow.wonderful.bean.RmSearchBean
import com.xy.callshow.wonderful.bean.UpdateBean
import com.xy.callshow.wonderful.bean.UpdateRequest
import com.xy.callshow.wonderful.bean.VideoListBean
import com.xy.callshow.wonderful.bean.VideoSubBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * api 的方法返回最好都是 协程返回
 */
@JvmSuppressWildcards
interface ApigService {
    //栏目列表
    @GET("p/q_colres")
    suspend fun  getColumnList(@QueryMap map: Map<String, Any?>): ColumnListBean

    //栏目子列表
    @GET("p/q_col_sub")
    suspend fun  getColumnSub(@QueryMap map: Map<String, Any>): ColumnSutBean

    /**
     * Despite its name this is a GET: it sends the query map to s.gif and returns an ApigResult
     * whose data is untyped.
     */
    @GET("s.gif")
    suspend fun  postActivationMode(@QueryMap map: Map<String, Any>): ApigResult<Any>

    //热门搜索
    @GET("p/q_skw")
    suspend fun  getRmSearchList(@QueryMap map: Map<String, Any>): RmSearchBean

    //号码归属地
    @GET("phonearea.php")
    suspend fun  getPhoneAddreess(@QueryMap map: Map<String, Any?>): PhoneAddressBean

    //搜索列表
    @GET("p/search")
    suspend fun  getSearchLbList(@QueryMap map: Map<String, Any?>): ColumnListBean

    //视频列表
    @GET("p/q_colres_vr")
    suspend fun  getVideoList(@QueryMap map: Map<String, Any>): VideoListBean

    //视频分集列表
    @GET("p/q_col_sub")
    suspend fun getVideoSub(@QueryMap map: Map<String, Any>): VideoSubBean

    //版本更新
    @POST("gj_app/v1/configInfo/list.json")
    suspend fun  getUpdate(@Body feed: UpdateRequest): ApigResult<UpdateBean>

    //反馈
    @POST("gj_app/v1/feedback/add.json")
    suspend fun  getFeedResult(@Body feed: FeedbackBean): ApigResult<String>

    //协议信息
    @POST("gj_app/v1/protocol/config/getConfig.json")
    suspend fun  getAgreementConfig(): ApigResult<List<AgreementConfig>>
}
