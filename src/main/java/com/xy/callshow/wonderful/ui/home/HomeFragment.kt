/*
 * Shows a horizontal strip of video categories above a two-column grid of videos for the selected
 * category, both loaded from ApiRetrofitClientw(4).service. getData fetches the categories once,
 * selects the first one and hands off to getDataList. getDataList fetches one page for subId at
 * page index from, replacing the grid on page 0 and appending otherwise. Pull-to-refresh,
 * load-more and category taps only adjust from and subId before calling toRefreshGetData. Offline
 * or I/O failures swap the refresh layout for a no-network view whose retry button runs the whole
 * load again.
 */
package com.xy.callshow.wonderful.ui.home

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dorvonix.ok.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.adapterw.VideoListAdapter
import com.xy.callshow.wonderful.adapterw.VideoSubAdapter
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.bean.MessageWrap
import com.xy.callshow.wonderful.bean.VideoListBean
import com.xy.callshow.wonderful.bean.VideoSubBean
import com.xy.callshow.wonderful.phonecallw.VideoListActivityw
import com.xy.callshow.wonderful.ui.base.BaseFragment
import com.xy.callshow.wonderful.utilw.RxUtilsw
import com.xy.callshow.wonderful.utilw.StatusBarUtilw
import com.xy.callshow.wonderful.utilw.isInternetAvailable
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {
    var videoSubAdapter: VideoSubAdapter? = null
    /**
     * Categories after filtering, and the same list object given to videoSubAdapter, so a clicked
     * position indexes straight into it.
     */
    var videoSub: List<VideoSubBean.DataDTO.ColsDTO>? = null
    /**
     * Page index sent as "px": 0 means replace the grid, higher values append. Load-more raises it
     * before the request and a failed load-more lowers it again, so after pages 0 and 1 a failed
     * attempt at 2 leaves it at 1.
     */
    var from = 0
    /**
     * Id of the selected category. getDataList asserts it with !!, so it must be set by getData or
     * a category tap before any page request.
     */
    var subId: String? = null

    /**
     * Running jobs for the category request and the page request, kept so they can be cancelled.
     */
    private var launch1: Job? = null
    private var launch2: Job? = null

    /**
     * Every item shown in the grid across loaded pages, handed whole to VideoListActivityw on a
     * tap.
     */
    var videoList: MutableList<VideoListBean.DataDTO> = ArrayList()
    var videoListAdapter: VideoListAdapter? = null

    private fun getData() {
        launch1 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "69fdbd71961b24d9"
                map["id"] = "318109"
                map["px"] = 0
                map["ps"] = 20
                // A fresh random UUID with its hyphens stripped (32 hex characters), so each
                // request carries a different "tc".
                map["tc"] = java.util.UUID.randomUUID().toString().replace("-","")
                val service = ApiRetrofitClientw(4).service
                val body = service.getVideoSub(map)

                // If data or cols is null, nothing changes: no selection, no page request and no
                // click listener.
                if(body.data?.cols != null){
                    var cols: List<VideoSubBean.DataDTO.ColsDTO> = body.data!!.cols!!
                    // The category named "美女" is left out of the list
                    for(i in cols){
                        if(i.name == "美女"){
                            // minus returns a new list without the first equal element. The loop
                            // keeps iterating the list it started with, so reassigning cols does
                            // not disturb it.
                            cols = cols.minus(i)
                        }
                    }
                    videoSub = cols

                    // An empty list after filtering throws here. That is not an I/O error, so the
                    // catch below leaves the screen unchanged.
                    videoSub!![0].selected = true

                    subId = videoSub!![0].id
                    LogUtils.d("subid ${videoSub!![0].id}")


                    videoSubAdapter?.setNewInstance(videoSub as MutableList<VideoSubBean.DataDTO.ColsDTO>?)


                    // Loads page from of the first category. from is 0 on the first load, so the
                    // grid is replaced.
                    getDataList()

                    // The listener is set only after a successful category load, so taps before
                    // then do nothing.
                    videoSubAdapter?.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            i: Int
                        ) {
                            val colsDTO = videoSub!![i]
                            subId = colsDTO.id
                            for(x in videoSub!!){
                                // Marks only the items whose id equals the tapped one; duplicate
                                // ids would all show as selected.
                                x.selected = x.id == subId
                            }

                            LogUtils.d("subid click ${subId}")



                            // Back to page 0, so the new category replaces the grid instead of
                            // being appended to the old one.
                            from = 0

                            // Stops a load-more indicator left running from the previous category
                            // before the new request starts.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            toRefreshGetData()
                            videoSubAdapter?.notifyDataSetChanged()

                        }
                    })



                }





            } catch (e: Exception) {
                // Timeouts and I/O failures (unreachable host, TLS handshake) switch to the
                // no-network view. Other errors are dropped.
                if (e is TimeoutException || e is SSLHandshakeException || e is IOException) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                }
            }

        }


    }

    /**
     * Requests page from of category subId with 10 items per page, then updates the refresh
     * indicators, the load-more switch and the grid.
     */
    fun getDataList() {
        // A newer request replaces the pending one, so a stale page cannot land in the new list.
        launch2?.cancel()
        launch2 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "69fdbd71961b24d9"
                map["id"] = subId!!
                map["px"] = from
                map["ps"] = 10
                map["tc"] = java.util.UUID.randomUUID().toString().replace("-","")

                val service = ApiRetrofitClientw(4).service
                val body = service.getVideoList(map)
                // The indicator is finished before the null check, so it stops even when the
                // response has no data.
                if (from == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                if (body.data == null) {
                    return@launch
                }
                // Fewer than 10 items marks the last page. For example, 7 items turn load-more
                // off, while exactly 10 keep it on, and a following empty page then turns it off.
                if (body.data!!.size < 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }
                if (from == 0) {
                    // Page 0 takes the response list itself as videoList; later pages are appended
                    // to it.
                    videoList = body.data as MutableList<VideoListBean.DataDTO>

                    videoListAdapter?.setNewInstance(videoList)


                    // Returns the grid to the top after a refresh or a category change.
                    requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)


                } else {
                    videoList.addAll(body.data as MutableList<VideoListBean.DataDTO>)

                    videoListAdapter?.setList(videoList)
                }

                // Set again after each successful page. It reads videoList, subId and from when
                // tapped, not when set.
                videoListAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        i: Int
                    ) {
                        // Passes the whole list, the tapped position, the category id and the
                        // current page index.
                        VideoListActivityw.start(activity!!, videoList, i, subId, from)

                    }
                })

            } catch (e: Exception) {
                // A cancelled request (view gone, or replaced by a newer one) leaves the views alone.
                if (e is CancellationException) return@launch
                // Whatever the error, the indicator matching the current page mode is stopped, so
                // the refresh layout is never left spinning. A failed load-more gives its page
                // index back, so the next one asks for the same page.
                if (from == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    from--
                }

                if (e is TimeoutException || e is SSLHandshakeException || e is IOException) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                }


            }

        }
    }

    /**
     * toShowHit is true only for the retry button, so the toast appears only when the user asks again. The
     * first load stays silent.
     */
    private fun toGetData(toShowHit: Boolean? = false) {
        // Connectivity is checked first; when offline, no request is made and the no-network view
        // is shown.
        if (isInternetAvailable()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (toShowHit!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Same connectivity gate as toGetData, but only the page request runs. Refresh, load-more and
     * category taps use it, relying on subId already being set.
     */
    fun toRefreshGetData() {
        if (isInternetAvailable()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE

            getDataList()


        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE

        }
    }

    override fun initData() {
        // First load, with no toast if offline.
        toGetData()
    }

    override fun initView() {

        // Paired with the unregister in onDestroyView, so each view registers once.
        EventBus.getDefault().register(this)

        StatusBarUtilw.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_home_top))




        // Category strip scrolls sideways.
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        videoSubAdapter = VideoSubAdapter()

        requireView().findViewById<RecyclerView>(R.id.rcv_sub).adapter = videoSubAdapter




        // Videos are shown two per row.
        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)

        videoListAdapter = VideoListAdapter()

        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = videoListAdapter



        // Retry reruns the full load, categories included, and shows the toast if still offline.
        RxUtilsw.doubleClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                toGetData(true)
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object :  OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request, so after pages 0 and 1 this asks for page 2.
                ++from

                toRefreshGetData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always restarts at page 0 of the current category.
                from = 0
                toRefreshGetData()
            }

        })
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // Both request jobs are cancelled with the view; their catches leave the gone view alone.
        launch1?.cancel()
        // Both jobs are cancelled before super.onDestroyView runs.
        launch2?.cancel()
        super.onDestroyView()
    }

    /**
     * Runs on the main thread because it touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        // Only the "setCallPhone" message redraws the grid. It reloads nothing, so items stay the
        // same and only their bound views refresh.
        if (event.message == "setCallPhone") {
            LogUtils.d("update list ${event.message}")
            videoListAdapter?.notifyDataSetChanged()
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_home
    }


}
