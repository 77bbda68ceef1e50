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
import u8c9cu9b1au9dd9.u7cf4u7c72u8c9cu9c45u9c45u7ac8u8836.u7ac8u7229_2
import u8c9cu9b1au9dd9.u7cf4u7c72u8c9cu9c45u9c45u7ac8u8836.u7c3eu9f47u7675
import u8c9cu9b1au9dd9.u7cf4u7c72u8c9cu9c45u9c45u7ac8u8836.u8836u9c45u9f15
import u8c9cu9b1au9dd9.u7cf4u7c72u8c9cu9c45u9c45u7ac8u8836.u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47_2

/**
 * api 的方法返回最好都是 协程返回
 */
@JvmSuppressWildcards
interface ApigService {
    //栏目列表
    @u7ac8u7229_2("p/q_colres")
    suspend fun  getColumnList(@u7c3eu9f47u7675 map: Map<String, Any?>): ColumnListBean

    //栏目子列表
    @u7ac8u7229_2("p/q_col_sub")
    suspend fun  getColumnSub(@u7c3eu9f47u7675 map: Map<String, Any>): ColumnSutBean

    /**
     * Unlike the list endpoints, this is wrapped in ApigResult, so apiData() throws on a non-200
     * code. p/q_col_sub is shared by getColumnSub and getVideoSub, parsed into different beans.
     */
    @u7ac8u7229_2("s.gif")
    suspend fun  postActivationMode(@u7c3eu9f47u7675 map: Map<String, Any>): ApigResult<Any>

    //热门搜索
    @u7ac8u7229_2("p/q_skw")
    suspend fun  getRmSearchList(@u7c3eu9f47u7675 map: Map<String, Any>): RmSearchBean

    //号码归属地
    @u7ac8u7229_2("phonearea.php")
    suspend fun  getPhoneAddreess(@u7c3eu9f47u7675 map: Map<String, Any?>): PhoneAddressBean

    //搜索列表
    @u7ac8u7229_2("p/search")
    suspend fun  getSearchLbList(@u7c3eu9f47u7675 map: Map<String, Any?>): ColumnListBean

    //视频列表
    @u7ac8u7229_2("p/q_colres_vr")
    suspend fun  getVideoList(@u7c3eu9f47u7675 map: Map<String, Any>): VideoListBean

    //视频分集列表
    @u7ac8u7229_2("p/q_col_sub")
    suspend fun getVideoSub(@u7c3eu9f47u7675 map: Map<String, Any>): VideoSubBean

    //版本更新
    @u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47_2("gj_app/v1/configInfo/list.json")
    suspend fun  getUpdate(@u8836u9c45u9f15 feed: UpdateRequest): ApigResult<UpdateBean>

    //反馈
    @u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47_2("gj_app/v1/feedback/add.json")
    suspend fun  getFeedResult(@u8836u9c45u9f15 feed: FeedbackBean): ApigResult<String>

    //协议信息
    @u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47_2("gj_app/v1/protocol/config/getConfig.json")
    suspend fun  getAgreementConfig(): ApigResult<List<AgreementConfig>>
}
