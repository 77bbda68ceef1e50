/*
 * Lists ringtone audio by column, plays previews through one MediaPlayer, searches with a stored
 * history, and sets a chosen track as the default ringtone. Which page shows depends on the layout
 * containers: yc1 holds the column list, yc2 and yc3 the search page and its history,
 * refreshLayout2 the search results, and ll_no_network the offline page. toGetData,
 * toRefreshGetData and toRefreshSearchData switch those containers and start coroutine loads whose
 * jobs are kept so onDestroyView can cancel them. Shared fields tie the parts together: type picks
 * the list onCompletion updates, mPosition and mSearchPosition pick its row, status decides what
 * the try-again button reloads, and from and searchFrom count pages. Setting a ring goes toRing,
 * then a write-settings check, then toSetRing, either directly or after onActivityResult.
 */
package com.xy.callshow.wonderful.ui.ring

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvonix.ok.utils.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.adapterw.ColumnListAdapter
import com.xy.callshow.wonderful.adapterw.ColumnSubAdapter
import com.xy.callshow.wonderful.adapterw.SearchHiAdapter
import com.xy.callshow.wonderful.adapterw.SearchListAdapter
import com.xy.callshow.wonderful.bean.ColumnListBean
import com.xy.callshow.wonderful.bean.ColumnSutBean
import com.xy.callshow.wonderful.dilogw.PermissionWarningDialog
import com.xy.callshow.wonderful.dilogw.SetTingShowDialog
import com.xy.callshow.wonderful.ui.base.BaseFragment
import com.xy.callshow.wonderful.utilw.isInternetAvailable
import com.xy.callshow.wonderful.utilw.RxUtilsw
import com.xy.callshow.wonderful.utilw.SearchHiUtilsw
import com.xy.callshow.wonderful.utilw.StatusBarUtilw

import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.toolkit.base.util.download.DownloadUtil
import app.callshow.util.click

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RingFragment: BaseFragment(), MediaPlayer.OnCompletionListener {
    /**
     * The one preview player for both lists; it is null before initView and after onDestroyView,
     * and every use goes through ?. so calls in those windows do nothing.
     */
    private var mMideaPlayer: MediaPlayer? = null
    var columnListAdapter: ColumnListAdapter? = null
    var columnSubAdapter: ColumnSubAdapter? = null
    /**
     * Page index for the column list: load-more adds one and pull-to-refresh sets it back to 0.
     */
    var from = 0
    var type = 0                // 0 音频列表  1 搜索内容列表
    var status = "ring"         // ring 音频列表 search 搜索结果 history 点击搜索历史 editText 键盘搜索
    var cloumnSub: List<ColumnSutBean.Data.Col>? = null
    var subId: String? = null
    /**
     * Index into columnList of the row that onCompletion marks as no longer playing when type is
     * 0; it starts at -1.
     */
    var mPosition: Int = -1
    var searchListAdapter: SearchListAdapter? = null
    var searchHiAdapter: SearchHiAdapter? = null
    /**
     * Index into searchList of the row that onCompletion marks as no longer playing when type is
     * 1; it starts at -1.
     */
    var mSearchPosition: Int = -1
    var searchList: MutableList<ColumnListBean.Data> = ArrayList()
    var columnList: MutableList<ColumnListBean.Data> = ArrayList()
    /**
     * The track that downloadVideo and toSetRing act on; its audiourl, title and singer are passed
     * on as nullable values, so they are null when no track is chosen.
     */
    var mAudioBean: ColumnListBean.Data? = null
    var mSubPosition = 0
    /**
     * Page index for search results; it is reset to 0 by pull-to-refresh on refreshLayout2 and
     * whenever the search field becomes empty.
     */
    var searchFrom = 0
    /**
     * Current query text, set by a history tap or by the keyboard search action and cleared to an
     * empty string when the field is emptied.
     */
    var searchContent: String? = null

    /**
     * Jobs of the four loads (getData, getDataList, getSearchList, getRmssList); each new call
     * overwrites its field, and onDestroyView cancels whatever is held.
     */
    private var launch1: Job? = null
    private var launch2: Job? = null
    private var launch3: Job? = null
    private var launch4: Job? = null

    /**
     * True from prepareAsync until the prepared listener starts playback; pause returns early in
     * that window because the player is not yet playing.
     */
    private var isPreparing = false

    private val REQUEST_CODE_GENERAL_SET_RING = 105

    var searchHiUtilsw: SearchHiUtilsw? = null

    /**
     * Runs when prepareAsync finishes, so audio only starts once the data source is ready;
     * clearing the flag first lets pause act on the now-playing track.
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener {
        isPreparing = false
        mMideaPlayer?.start()
    }

    /**
     * requestEachCombined emits one result for both permissions, so downloadVideo() runs once when
     * both are granted and one warning dialog opens otherwise.
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(Consumer<Permission> { permission ->
                    if (permission.granted) {
                        downloadVideo()
                    } else {
                        PermissionWarningDialog(activity!!).show()
                    }
                })

    }

    /**
     * Passes the chosen track's audiourl, null when mAudioBean is null, together with a callback
     * built for this fragment.
     */
    private fun downloadVideo() {
        DownloadUtil.downloadAudio(mAudioBean?.audiourl, downloadVideoCallback(this))
    }

    private fun getData() {
        // The body runs on the main dispatcher in a new scope (its requests suspend off it); the job
        // is kept in launch1. getDataList, getRmssList and getSearchList follow the same pattern
        // with launch2, launch4 and launch3.
        launch1 = CoroutineScope(Dispatchers.Main).launch {
            getDataBody(this@RingFragment)
        }
    }

    fun getDataList() {
        launch2 = CoroutineScope(Dispatchers.Main).launch {
            loadDataList()
        }
    }

    private fun getRmssList() {
        launch4 = CoroutineScope(Dispatchers.Main).launch {
            loadRmssList()
        }
    }

    private fun getSearchList() {
        launch3 = CoroutineScope(Dispatchers.Main).launch {
            loadSearchList()
        }
    }

    /**
     * False when there is no player, so callers can check it before and after onDestroyView
     * without a null test.
     */
    val isPlaying: Boolean
        get() = mMideaPlayer?.isPlaying == true

    /**
     * Requires a player as well as the flag, so once onDestroyView has nulled the player this
     * reports false even if the flag was left true.
     */
    private fun isPreparing(): Boolean {
        return mMideaPlayer != null && isPreparing
    }

    /**
     * Only a playing, fully prepared track is paused; calls while preparing or while already
     * stopped return without touching the player.
     */
    fun pause() {
        if (isPreparing()) {
            return
        }
        if (!isPlaying) {
            return
        }
        mMideaPlayer?.pause()
    }

    /**
     * reset returns the player to its idle state, which lets a new source be set even while
     * another track is playing; prepareAsync returns at once and the prepared listener starts
     * playback later.
     */
    fun play(url: String?) {
        try {
            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(url)
            mMideaPlayer?.prepareAsync()
            isPreparing = true
            mMideaPlayer?.setOnPreparedListener(mPreparedListener)
            mMideaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs a search for a tapped history entry: fills the field, records the entry, redraws the
     * history, marks the status as history, stops any preview and loads the first results.
     */
    private fun ssls(content: String) {
        val input = requireView().findViewById<EditText>(R.id.ring_r)
        input.setText(Editable.Factory.getInstance().newEditable(content))
        searchContent = content
        searchHiUtilsw!!.insertHistory(content)
        val list = searchHiUtilsw!!.historyList
        // Collections.reverse works in place on the list historyList returned, so the adapter
        // shows entries in the reverse of that order.
        Collections.reverse(list)
        searchHiAdapter?.setNewInstance(list)
        searchHiAdapter?.notifyDataSetChanged()
        status = "history"
        if (isPlaying) {
            pause()
        }
        toRefreshSearchData()
    }

    /**
     * Returns to the column page, empties the field and hides the keyboard; if the search list was
     * the active list and a preview is playing, it pauses it and clears every row's isPlaying flag
     * so no result still looks active.
     */
    private fun toCancelSearch() {
        requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
        requireView().findViewById<EditText>(R.id.ring_r).setText("")
        toHideSoft()
        if (type == 1) {
            if (isPlaying) {
                pause()
                for (data in searchList) {
                    data.isPlaying = false
                }
                searchListAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * Only timeouts and I/O failures (unreachable host, SSL handshake) switch to the no-network
     * page; any other exception leaves the visible page as it is.
     */
    fun toException(e: Exception) {
        if (e is TimeoutException || e is SSLHandshakeException || e is IOException) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    /**
     * With a connection it shows the column page and starts getData and getRmssList; without one
     * it shows the offline page and toasts only when toShowHit is true, which the try-again button
     * passes and initData does not.
     */
    private fun toGetData(toShowHit: Boolean? = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getData()
            getRmssList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (toShowHit!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view in the window
     * holds focus.
     */
    fun toHideSoft() {
        val imm: View = activity!!.window.peekDecorView()
        val inputMethodManager =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            imm.windowToken,
            InputMethodManager.RESULT_UNCHANGED_SHOWN
        )
    }

    /**
     * Same page switching as toGetData, but only the list is reloaded through getDataList; the
     * refresh and load-more handlers of refreshLayout call it after changing from.
     */
    fun toRefreshGetData(toShowHit: Boolean? = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getDataList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (toShowHit!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the search page with the results list visible and wss hidden before getSearchList
     * runs, or the offline page when there is no connection.
     */
    fun toRefreshSearchData(toShowHit: Boolean? = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.wss).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getSearchList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (toShowHit!!) Toast.makeText(
                activity,
                "请检查网络是否连接!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * From Android M on, writing system settings needs the user's grant in the settings screen;
     * without it this opens that screen for this package and onActivityResult continues, and with
     * it the ring is set at once.
     */
    private fun toRequestRing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val settingsCanWrite = Settings.System.canWrite(activity!!)
            if (!settingsCanWrite) {
                val intent =
                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + activity!!.packageName)
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            } else {
                toSetRing()
            }
        }
    }

    /**
     * Public entry point for setting mAudioBean as the ringtone.
     */
    fun toRing() {
        toRequestRing()
    }

    /**
     * Hands the chosen track's url, title and singer to RingSetUtil.setDefaultRing; only the
     * success callback is handled, and it opens the confirmation dialog.
     */
    private fun toSetRing() {
        RingSetUtil.setDefaultRing(
            activity,
            mAudioBean?.audiourl,
            mAudioBean?.title,
            mAudioBean?.singer,
            object :
                RingSetUtil.Listener {
                override fun onSuccess() {
                    toSetSuccessDialog()
                }
            })
    }

    private fun toSetSuccessDialog() {
        val dialog = SetTingShowDialog(activity!!)
        dialog.setSureListener(RingFragmentSetSuccessListener())
        dialog.show()
    }

    /**
     * Shown when the user comes back from the settings screen without granting write access.
     */
    private fun toShowPermissionFail() {
        val tipDialog = SetTingShowDialog(activity!!, 1)
        tipDialog.setSureListener(RingFragmentPermissionFailListener())
        tipDialog.show()
    }

    override fun setLayoutResId(): Int {
        return R.layout.w_fragment_ring
    }

    /**
     * First load of the column page, with no toast if the network is down.
     */
    override fun initData() {
        toGetData()
    }

    /**
     * Creates the player and wires the three list adapters, the two refresh layouts, the search
     * box, the history list and the keyboard search action; searchHiUtilsw is created here, and
     * later handlers use it with !!.
     */
    override fun initView() {
        mMideaPlayer =
            MediaPlayer()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub_ring).run {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            columnSubAdapter =
                ColumnSubAdapter()
            adapter = columnSubAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_video_ring).run {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            columnListAdapter =
                ColumnListAdapter()
            adapter = columnListAdapter
        }
        // 搜索结果列表
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).run {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            searchListAdapter =
                SearchListAdapter()
            adapter = searchListAdapter
        }

        // status picks the reload: "ring" reloads the column page, and any search status re-runs
        // the search with the current searchContent and searchFrom.
        RxUtilsw.doubleClick(requireView().findViewById<TextView>(R.id.tv_try_again), object:
            RxUtilsw.OnEvent {
            override fun onEventClick() {
                when (status) {
                    "ring" -> {
                        toGetData(true)
                    }
                    "search", "flow", "history", "editText" -> {
                        toRefreshSearchData(true)
                    }
                }
            }
        })
        // Load-more moves from one page on, so 2 becomes 3, while refresh resets it to 0 and
        // pauses any preview; both set status to "ring" so try-again reloads the columns.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(
            object :
                OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    from++
                    status = "ring"
                    toRefreshGetData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    from = 0
                    status = "ring"
                    if (isPlaying) {
                        pause()
                    }
                    toRefreshGetData()
                }
            })
        // Same paging for search results with searchFrom; status becomes "search" so try-again
        // repeats the search.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setOnRefreshLoadMoreListener(object:
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                searchFrom++
                status = "search"
                toRefreshSearchData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                searchFrom = 0
                status = "search"
                if (isPlaying) {
                    pause()
                }
                toRefreshSearchData()
            }
        })
        // Opens the search page with the history (yc3) visible and results hidden until a search
        // runs.
        RxUtilsw.doubleClick(requireView().findViewById<LinearLayout>(R.id.rl_ring_ssk), object:
            RxUtilsw.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "ss")
                requireView().findViewById<LinearLayout>(R.id.yc1).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.yc2).visibility =
                    View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.yc3).visibility =
                    View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            }
        })

        // Setting status to "ring" before leaving search makes a later try-again reload the
        // columns.
        RxUtilsw.doubleClick(requireView().findViewById<View>(R.id.tv_cancel), object:
            RxUtilsw.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "ss")
                status = "ring"
                toCancelSearch()
            }
        })
        StatusBarUtilw.setPaddingSmart(requireActivity(), requireView().findViewById(
            R.id.rl_ring
        ))
        StatusBarUtilw.setPaddingSmart(requireActivity(), requireView().findViewById(
            R.id.rl_ring_t
        ))

        searchHiUtilsw = SearchHiUtilsw()

        searchHiAdapter = SearchHiAdapter()
        // deleteHistoryList returns the remaining entries, which are reversed to match the shown
        // order; ll_no_search_history is visible only while entries remain.
        searchHiAdapter?.setDeleteListener(object :
            SearchHiAdapter.Linstener {
            override fun onClick(name: String) {
                LogUtils.e("delete name $name")
                val list = searchHiUtilsw!!.deleteHistoryList(name)
                Collections.reverse(list)
                if (list.size <= 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                    searchHiAdapter?.setNewInstance(list)
                    searchHiAdapter?.notifyDataSetChanged()
                }
            }
        })
        // 历史搜索列表
        try {
            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).run {
                layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                val list = searchHiUtilsw!!.historyList
                Collections.reverse(list)
                if (list.size <= 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
                        View.VISIBLE
                }
                adapter = searchHiAdapter
                searchHiAdapter?.setNewInstance(list)
                if (searchHiAdapter != null) {
                    // The list is read and reversed again so position maps to the shown order:
                    // with history [a, b, c] the rows read c, b, a, and position 0 searches c.
                    searchHiAdapter!!.setOnItemClickListener { adapter, view, position ->
                        val list = searchHiUtilsw!!.historyList
                        Collections.reverse(list)
                        val datas = list[position]
                        ssls(datas.toString())
                    }
                }
            }
        } catch (exception: Exception) {
        }

        // After clearing, the history is read back; an empty result hides the history block.
        requireView().findViewById<LinearLayout>(R.id.ll_ring_qkls).click {
            searchHiUtilsw!!.clearHistory()
            val list = searchHiUtilsw!!.historyList
            if (list.size <= 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                searchHiAdapter?.setNewInstance(list)
                searchHiAdapter?.notifyDataSetChanged()
            }
        }
        // Emptying the field resets searchFrom and searchContent, so the next search starts at
        // page 0 with a fresh query.
        requireView().findViewById<EditText>(R.id.ring_r).addTextChangedListener(object:
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (requireView().findViewById<EditText>(R.id.ring_r).text.isEmpty()) {
                    searchFrom = 0
                    searchContent = ""
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // Only the keyboard's search action is handled. An empty field shows a toast and returns
        // false. For a field of only spaces, the trimmed query is empty: the keyboard hides and
        // true is returned, but no search runs.
        requireView().findViewById<EditText>(R.id.ring_r).setOnEditorActionListener(object:
            TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val input = requireView().findViewById<EditText>(R.id.ring_r)
                    if (input.text.isNotEmpty()) {
                        //隐藏软键盘
                        toHideSoft()
                        searchContent = input.text.toString().trim()
                        input.setSelection(input.text.length)
                        if (!TextUtils.isEmpty(searchContent)) {
                            searchHiUtilsw!!.insertHistory(searchContent!!)
                            val list = searchHiUtilsw!!.historyList
                            if (list.size <= 0) {
                                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                                Collections.reverse(list)
                                searchHiAdapter?.setNewInstance(list)
                                searchHiAdapter?.notifyDataSetChanged()
                                // Sets the history adapter on re_ring_ssls again after its data is
                                // replaced.
                                requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                                    .setAdapter(searchHiAdapter)
                            }
                            status = "editText"
                            if (isPlaying) {
                                pause()
                            }
                            toRefreshSearchData()
                        }
                        // Returning true consumes the action, so the editor does not handle it
                        // again.
                        return true
                    } else {
                        Toast.makeText(activity!!, "搜索内容不能为空！", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                return false
            }
        })
    }

    /**
     * The settings screen's result code is not read; write access is checked again, and the ring
     * is set or the failure dialog is opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_GENERAL_SET_RING -> {
                val settingsCanWrite = Settings.System.canWrite(activity!!)
                if (settingsCanWrite) {
                    toSetRing()
                } else {
                    toShowPermissionFail()
                }
            }
        }
    }

    /**
     * Clears the playing flag on the row of the active list: type 0 with mPosition 3 clears
     * columnList[3], type 1 uses searchList and mSearchPosition. onPause and onHiddenChanged also
     * call it by hand to reset the row after pausing.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        LogUtils.e("MediaPlayer onCompletion")
        when (type) {
            0 -> {
                columnList[mPosition].isPlaying = false
                columnListAdapter?.notifyDataSetChanged()
            }
            1 -> {
                searchList[mSearchPosition].isPlaying = false
                searchListAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        if (isPlaying) {
            pause()
        }
        // initView makes a new player with the next view, so this one is released.
        mMideaPlayer?.release()
        mMideaPlayer = null
        // Requests still running would reach the gone view.
        launch1?.cancel()
        launch2?.cancel()
        launch3?.cancel()
        launch4?.cancel()
        super.onDestroyView()
    }

    /**
     * When hidden, a playing preview is paused and its row reset, then the search page is closed
     * so the fragment shows its column list when it returns.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("ringFragment onHiddenChanged $hidden")
        if (hidden) {
            if (isPlaying) {
                pause()
                onCompletion(mMideaPlayer)
            }
            toCancelSearch()
        }
    }

    /**
     * Pauses a playing preview and resets its row, but unlike onHiddenChanged it leaves the search
     * page as it is.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.e("ringFragment onPause")
        if (isPlaying) {
            pause()
            onCompletion(mMideaPlayer)
        }
    }
}
