/*
 * Shows a full-screen list of videos that pages vertically and plays the snapped video. It lets
 * the user set the shown video as the call-screen video or the ringtone, or pick a local video
 * instead. start() hands the list, start index, video id and page through companion fields, and
 * initView reads them to build the adapter. The scroll listener from initData then tracks the
 * snapped row in currentPosition, currentHolder and currentVideo, and loads further pages. A set
 * action records itself in type, passes the storage-permission check, downloads the video, then
 * goes through requestSystemSetting to the default-dialer or write-settings screen, whose results
 * return through onActivityResult and end in showSetCallPhoneDialog. While a download runs,
 * ll_back is disabled, which also blocks scrolling and the back key.
 */
package com.xy.callshow.wonderful.phonecallw

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.dorvonix.ok.utils.LogUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.adapterw.BaseRecAdapter
import com.xy.callshow.wonderful.adapterw.BaseRecViewHolder
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import com.xy.callshow.wonderful.bean.MessageWrap
import com.xy.callshow.wonderful.bean.VideoListBean
import com.xy.callshow.wonderful.dilogw.PermissionWarningDialog
import com.xy.callshow.wonderful.dilogw.SetTingShowDialog
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.ui.ring.RingSetUtil
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.utilw.RxUtilsw
import com.xy.callshow.wonderful.utilw.ShowResultUtilsw
import com.xy.callshow.wonderful.utilw.StatusBarUtilw
import com.xy.callshow.wonderful.utilw.isInternetAvailable
import com.xy.callshow.wonderful.view.MyVideoPlayer

import com.media.call.core.download.DownloadListener
import com.media.call.core.download.DownloadTask
import com.media.call.core.download.VideoDownloader
import app.callshow.call.AudioSeparator
import app.callshow.call.DialerChecker

import kotlinx.android.synthetic.main.common_video_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import java.util.UUID

class VideoListActivityw : BaseActivity() {
    /**
     * Set by onPause so onResume resumes playback only after a real pause, not on the first
     * resume.
     */
    private var paused = false
    private var layoutManager: LinearLayoutManager? = null
    private var snapHelper: PagerSnapHelper? = null
    /**
     * Adapter position of the snapped row; the scroll listener and onHolder compare against it to
     * tell the shown row from neighbours bound ahead of time.
     */
    private var currentPosition: Int = 0
    /**
     * Holder and video of the shown row. updatePlayViews, the permission flow, downloads and the
     * set dialog all act on these, so they must point at the snapped row when a button is pressed.
     */
    private var currentHolder: VideoViewHolder? = null
    private var volumeMuted = false
    private var currentVideo: VideoListBean.DataDTO? = null
    /**
     * Which action started the permission flow: "ring", "video" or "call". It is read again after
     * the asynchronous permission, download and settings steps, so it holds the latest button
     * pressed.
     */
    private var type: String? = null

    private var adapter: VideoListAdapter2? = null
    /**
     * Cleared once a page returns fewer than 10 items, which stops further fetches.
     */
    private var hasMore: Boolean = true

    /**
     * These are static fields, not intent extras, so each start() overwrites them and they outlive
     * the activity. videoList keeps the caller's list reference, so pages appended by
     * fetchVideoList go into that same list object.
     */
    companion object {
        private var startIndex: Int = 0
        private var videoList: MutableList<VideoListBean.DataDTO>? = null
        private var videoId: String? = ""
        private var page: Int = 0
        /**
         * The fields are stored before the activity starts because initView reads them. page is
         * the last page already loaded; the next fetch asks for page + 1.
         */
        fun start(context: Context, list: MutableList<VideoListBean.DataDTO>?,
                  startIndex: Int = 0, videoId: String? = "", page: Int = 0) {
            val intent = Intent(context, VideoListActivityw::class.java)
            this.startIndex = startIndex
            this.videoList = list
            this.videoId = videoId
            this.page = page
            context.startActivity(intent)
        }
    }

    /**
     * Request codes tell onActivityResult which screen returned: the default-dialer prompt (100),
     * the write-settings screen (101) or the local video list (setCallRequestCode, 102).
     */
    private val defaultDialerRequestCode = 100
    private val writeSettingsRequestCode = 101
    override fun initData() {
        rcv_video_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            // Plays the snapped item and loads the next page when nearing the end
            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // The snap helper gives the view now settled in place; its adapter position
                    // picks the video to play.
                    val view = snapHelper!!.findSnapView(layoutManager)!!
                    val position = recyclerView.getChildAdapterPosition(view)
                    // Repeated idle events on the same page do nothing, so the running video is
                    // not restarted.
                    if (currentPosition != position) {
                        // Stops every player first so only the new row's video plays.
                        Jzvd.releaseAllVideos()
                        val viewHolder = recyclerView.getChildViewHolder(view)
                        if (viewHolder is VideoViewHolder) {
                            if (isInternetAvailable()) viewHolder.player.startVideo()
                            else Toast.makeText(this@VideoListActivityw, "网络连接异常！", Toast.LENGTH_LONG).show()
                            // currentVideo is taken from the list by the same position, so it
                            // matches the row the holder shows.
                            currentVideo = videoList?.get(position)
                            currentHolder = viewHolder

                        }
                        // Prefetch trigger: with 10 items loaded, settling on index 8 increments
                        // page and requests the next page, so more rows exist before the last one
                        // is reached.
                        if (position == videoList!!.size - 2 && hasMore) {
                            page++
                            fetchVideoList()
                        }
                    }
                    currentPosition = position
                }
            }
        })
    }

    private var job: Job? = null


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtilw.setPaddingSmart(this, rl_video_top)
        snapHelper = PagerSnapHelper()
        snapHelper!!.attachToRecyclerView(rcv_video_list)
        adapter = VideoListAdapter2(videoList)

        // Vertical scrolling follows ll_back's enabled state. The download callbacks turn ll_back
        // off, so the shown row and currentVideo cannot change while its file is fetched.
        layoutManager = object : LinearLayoutManager(this@VideoListActivityw) {
            override fun canScrollVertically(): Boolean {
                return ll_back.isEnabled
            }
        }
        rcv_video_list.layoutManager = layoutManager
        rcv_video_list.adapter = adapter

        // 初始化到指定位置
        rcv_video_list.scrollToPosition(startIndex)
        // Setting currentPosition to the start index stops the first idle event on that page from
        // counting as a page change.
        currentPosition = startIndex
        ll_back.setOnClickListener {
            finish()
        }

        // Toggles mute through MyVideoPlayer.setVolume and swaps the icon; volumeMuted records
        // which state was applied. If setVolume throws, the exception is swallowed and neither the
        // icon nor the flag changes.
        iv_voice.setOnClickListener {
            if (!isInternetAvailable()) {
                Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            try {
                if (!volumeMuted) {
                    MyVideoPlayer.setVolume(0)
                    iv_voice.setImageResource(R.mipmap.ic_voice_off)
                    volumeMuted = true
                } else {
                    MyVideoPlayer.setVolume(1)
                    iv_voice.setImageResource(R.mipmap.ic_voice_on)
                    volumeMuted = false
                }
            } catch (e: Exception) {

            }
        }
    }

    private fun fetchVideoList() {
        // Runs on the main dispatcher; the request suspends off it. Exceptions from the request or
        // the response are caught and dropped.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                // Request parameters: id is the video id from start(), px the page number, and ps
                // the page size of 10 that hasMore is checked against.
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = videoId!!
                map["px"] = page
                map["ps"] = 10
                // A random UUID with its dashes removed, 32 hex characters, made fresh for each
                // request.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val body = ApiRetrofitClientw(4).service.getVideoList(map)
                try {
                    // A null data list ends the coroutine without touching hasMore or the list.
                    val data = body.data ?: return@launch
                    // For example, if 7 items come back, hasMore becomes false, the 7 are
                    // appended, and no later snap fetches again.
                    if (data.size < 10)
                        hasMore = false
                    videoList?.addAll(data)
                    // Redraws every row after the append.
                    adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.common_video_list
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While ll_back is disabled during a download, the back key is consumed and the activity
        // stays open.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return if (ll_back.isEnabled) super.dispatchKeyEvent(event)
            else true
        }
        return super.dispatchKeyEvent(event)
    }

    inner class VideoListAdapter2(data: MutableList<VideoListBean.DataDTO>?) : BaseRecAdapter<VideoListBean.DataDTO, VideoViewHolder>(data) {

        override fun onCreateHolder(): VideoViewHolder {
            return VideoViewHolder(getViewByRes(R.layout.w_item_video_detail))
        }

        /**
         * Binding points currentHolder and currentVideo at the row being bound while it is set up.
         * The scroll listener points them at each newly snapped row.
         */
        override fun onHolder(holder: VideoViewHolder?, bean: VideoListBean.DataDTO?, position: Int) {
            // Saved so they can be restored at the end when the bound row is not the one on
            // screen.
            val shownHolder = currentHolder
            val shownVideo = currentVideo
            currentHolder = holder
            currentVideo = bean
            // Each row takes the full height of the list, so PagerSnapHelper pages one video per
            // screen.
            val lp = holder?.itemView!!.layoutParams
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            // This click handler and the ones below read currentHolder and currentVideo at click
            // time, not this bound holder. Because the list settles on the snapped row, that is
            // the row on screen. Preview sets the stored VideoClick flag and redraws into the set
            // layout.
            RxUtilsw.doubleClick(holder.tvShow, object : RxUtilsw.OnEvent {
                override fun onEventClick() {
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@VideoListActivityw, "网络连接异常！", Toast.LENGTH_LONG).show()
                        return
                    }
                    MobclickAgent.onEvent(this@VideoListActivityw, "yl")
                    MmkvUtilw.set("VideoClick", true)
                    updatePlayViews()
                }
            })
            // The make-video button opens the local video list after permission. The ringtone
            // button and the three call controls below download the current video first.
            RxUtilsw.doubleClick(holder.tvVideoZz, object : RxUtilsw.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivityw, "spzz")
                    type = "video"
                    checkAndRequestPermission()
                }
            })

            RxUtilsw.doubleClick(holder.tvRingZz, object : RxUtilsw.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivityw, "szls")
                    type = "ring"
                    checkAndRequestPermission()
                }
            })

            // ivRefuse, ivAccept and tvSet all start the same call-screen flow with type "call".
            RxUtilsw.doubleClick(holder.ivRefuse,object : RxUtilsw.OnEvent{
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivityw, "szldx")
                    type = "call"
                    checkAndRequestPermission()
                }
            })

            RxUtilsw.doubleClick(holder.ivAccept,object : RxUtilsw.OnEvent{
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivityw, "szldx")
                    type = "call"
                    checkAndRequestPermission()
                }
            })
            RxUtilsw.doubleClick(holder.tvSet,object : RxUtilsw.OnEvent{
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivityw, "szldx")
                    type = "call"
                    checkAndRequestPermission()
                }
            })
            // Draws the bound row's state while currentHolder temporarily points at it.
            updatePlayViews()
            // Tapping the background flips the stored preview flag and redraws. updatePlayViews
            // disables ivBg on a row that is already set.
            holder.ivBg.setOnClickListener {
                if (MmkvUtilw.getBoolean("VideoClick")) {
                    MmkvUtilw.set("VideoClick", false)
                } else {
                    MmkvUtilw.set("VideoClick", true)
                }
                updatePlayViews()
            }
            holder.tvVideoName.text = currentVideo?.nm
            holder.player.setUp(currentVideo?.url, currentVideo?.nm, Jzvd.SCREEN_NORMAL)
            Glide.with(context).load(currentVideo?.pvurl).into(holder.player.thumbImageView)
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)
            // Only the row at startIndex starts playing here; other rows start from the scroll
            // listener.
            if (startIndex == position) {
                if (isInternetAvailable()) holder.player.startVideo()
                else Toast.makeText(this@VideoListActivityw, "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            // A neighbour bound ahead of its snap gives currentHolder and currentVideo back to
            // the row showing.
            if (position != currentPosition) {
                currentHolder = shownHolder
                currentVideo = shownVideo
            }
        }
    }

    inner class VideoViewHolder(private val rootView: View) : BaseRecViewHolder(rootView) {
        val tvVideoName: TextView = rootView.findViewById(R.id.tv_video_name)
        val ivBg: ImageView = rootView.findViewById(R.id.iv_bg)
        val player: MyVideoPlayer = rootView.findViewById(R.id.jz_video)
        val tvShow: TextView = rootView.findViewById(R.id.tv_show)
        val tvVideoZz: TextView = rootView.findViewById(R.id.tv_video_zz)
        val tvRingZz: TextView = rootView.findViewById(R.id.tv_ring_zz)
        val ivRefuse: ImageView = rootView.findViewById(R.id.iv_refuse)
        val ivAccept: ImageView = rootView.findViewById(R.id.iv_accept)
        val tvSet: TextView = rootView.findViewById(R.id.tv_set)
        /**
         * rlShow, llShowRight and llSet are the three panels that updatePlayViews shows or hides
         * to switch between the normal, preview and set layouts.
         */
        val rlShow: RelativeLayout = rootView.findViewById(R.id.rl_show)
        val llShowRight: LinearLayout = rootView.findViewById(R.id.ll_show_right)
        val llSet: LinearLayout = rootView.findViewById(R.id.ll_set)
    }

    /**
     * The state comes from two stored values: CallPhoneVideo, the local path of the video set for
     * calls, and VideoClick, the preview flag. If the current video's download path equals
     * CallPhoneVideo, the row shows the normal panels and "已设定", disables preview and background,
     * and ignores VideoClick. Otherwise preview is re-enabled, and VideoClick picks llSet alone
     * when true or rlShow with llShowRight when false. All changes go to currentHolder; a null
     * holder changes nothing.
     */
    private fun updatePlayViews() {
        LogUtils.e("click status " + MmkvUtilw.getBoolean("VideoClick"))
        if (VideoDownloader.getPath(currentVideo?.url)
                == MmkvUtilw.getString("CallPhoneVideo")) {

            currentHolder?.let {
                it.rlShow.visibility = View.VISIBLE
                it.llShowRight.visibility = View.VISIBLE
                it.llSet.visibility = View.GONE
                it.tvShow.setText("已设定")
                it.ivBg.isEnabled = false
                it.tvShow.isEnabled=false
            }
            return
        }
        currentHolder?.let {
            it.tvShow.setText("预览")
            it.ivBg.isEnabled = true
            it.tvShow.isEnabled=true
        }
        if (MmkvUtilw.getBoolean("VideoClick")) {
            currentHolder?.let {
                it.rlShow.visibility = View.GONE
                it.llSet.visibility = View.VISIBLE
                it.llShowRight.visibility = View.GONE
            }
        } else {
            currentHolder?.let {
                it.rlShow.visibility = View.VISIBLE
                it.llShowRight.visibility = View.VISIBLE
                it.llSet.visibility = View.GONE
            }
        }

    }

    /**
     * Checks the network, then requests read and write storage together. requestEachCombined emits
     * one result, granted only when both permissions are granted; a denial shows
     * PermissionWarningDialog. On grant, "ring" and "call" download the current video, while
     * "video" opens LocalVideoListActivityw, whose result returns with setCallRequestCode.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        if (!isInternetAvailable()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        when (type) {
                            "ring"->{
                                downloadVideoFile()
                            }
                            "video" -> {
                                val intent = Intent(this, LocalVideoListActivityw::class.java)
                                startActivityForResult(intent, setCallRequestCode)
                            }
                            "call"->{
                                downloadVideoFile()
                            }
                        }
                    } else {
                        val dialog = PermissionWarningDialog(this)
                        dialog.show()
                    }

                }
    }

    /**
     * Code 100 returns from the default-dialer prompt: RESULT_OK goes to the confirm dialog and
     * anything else to the tip dialog. Code 101 returns from write settings and is decided by
     * checking canWrite again. Code 102, from the local list, redraws the row and posts
     * "setCallPhone" on EventBus whatever the result code.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("setdefault callback $resultCode")
        if (requestCode == defaultDialerRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                showSetCallPhoneDialog()
            } else {
                showSetTipDialog()
            }
        } else if (requestCode == writeSettingsRequestCode) {
            if (Settings.System.canWrite(this)) {
                setDefaultRingtone()
            } else {
                showSetTipDialog()
            }
        } else if (requestCode == setCallRequestCode) {
            updatePlayViews()
            EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("video list onDestroy")
        // The coroutine scope is not tied to the activity, so the pending fetch is cancelled here
        // and a late response cannot update the adapter of a destroyed screen.
        if (job != null) {
            job?.cancel()
            job = null
        }
        Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the playing Jzvd video; the paused flag lets onResume continue it.
        Jzvd.goOnPlayOnPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            Jzvd.goOnPlayOnResume()
            paused = false
        }
    }

    /**
     * Like the other request codes, this is set when the activity is constructed, before any
     * method reads it.
     */
    private val setCallRequestCode = 102

    private fun requestDefaultDialer() {
        // The download callbacks can call this after the user has left; a finishing activity skips
        // the settings screens.
        if (isFinishing) return
        requestSystemSetting()
    }

    /**
     * Below Android 6.0, "ring" does nothing and "call" shows a toast; "video" has no branch here.
     */
    private fun requestSystemSetting() {
        val apilevel = Build.VERSION.SDK_INT
        when (type) {
            "call" -> {
                if (apilevel >= Build.VERSION_CODES.M) {
                    // If this app is already the default dialer, no prompt is needed and the
                    // confirm dialog shows at once.
                    if (DialerChecker.isDefaultDialer(this)) {
                        showSetCallPhoneDialog()
                    } else {
                        val intent = Intent().apply {
                            action = TelecomManager.ACTION_CHANGE_DEFAULT_DIALER
                            putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName)
                        }
                        // The prompt is launched only when some activity handles the intent;
                        // otherwise a toast says the phone does not support the change.
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivityForResult(intent, defaultDialerRequestCode)

                        } else {
                            Toast.makeText(this, "该手机暂不支持设置默认电话应用！", Toast.LENGTH_LONG).show()
                        }
                    }
                } else {
                    Toast.makeText(this, "Android 6.0 以上才支持修改默认电话应用！", Toast.LENGTH_LONG).show()
                }
            }
            "ring" -> {
                if (apilevel >= Build.VERSION_CODES.M) {
                    // With write permission, the ringtone is set now. Otherwise this package's
                    // write-settings screen opens, and onActivityResult tries again under code
                    // 101.
                    if (Settings.System.canWrite(this)) {
                        setDefaultRingtone()
                    } else {
                        // If do not have then open the Can modify system settings panel.
                        val intent = Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        startActivityForResult(intent, writeSettingsRequestCode)
                    }
                }
            }
        }
    }

    /**
     * Confirm dialog shared by both actions; only "call" does any work when confirmed.
     */
    private fun showSetCallPhoneDialog() {
        val dialog = SetTingShowDialog(this)
        dialog.setSureListener(object : SetTingShowDialog.Linstener {
            override fun onClick() {
                when (type) {
                    "call" -> {
                        // The video is added to the history only if no entry has the same id, so
                        // repeated sets do not duplicate it.
                        var inResult = false
                        for (bean in ShowResultUtilsw.getHistoryList()) {
                            if (bean.id == currentVideo?.id)
                                inResult = true
                        }
                        if (!inResult) {
                            currentVideo?.isSelected = false
                            ShowResultUtilsw.insertHistory(currentVideo!!)
                        }
                        // Storing the download path makes updatePlayViews show this row as set.
                        // Clearing VideoClick leaves preview, and the event notifies other
                        // listeners.
                        MmkvUtilw.set("CallPhoneVideo", VideoDownloader.getPath(currentVideo?.url))
                        MmkvUtilw.set("VideoClick", false)
                        updatePlayViews()
                        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                    }
                    "ring" -> {
                    }
                }
            }
        })
        dialog.show()
    }

    private fun showSetTipDialog() {
        val dialog = SetTingShowDialog(this, 1)
        // Confirming the tip does nothing further
        dialog.setSureListener(object : SetTingShowDialog.Linstener {
            override fun onClick() {
            }
        })
        dialog.show()
    }

    /**
     * 设置默认铃声
     */
    private fun setDefaultRingtone() {
        // RingSetUtil gets the remote url, song name and singer. On success the confirm dialog
        // follows, where "ring" does nothing further.
        RingSetUtil.setDefaultRing(this, currentVideo?.url, currentVideo?.song?.name,
                currentVideo?.song?.singer, object : RingSetUtil.Listener {
            override fun onSuccess() {
                showSetCallPhoneDialog()
            }

        })
    }

    /**
     * Downloads the current video's url. onAlreadyDownload skips the audio step and goes straight
     * to requestDefaultDialer, while a fresh download first runs AudioSeparator on the file and
     * continues only on success.
     */
    private fun downloadVideoFile() {
        VideoDownloader.download(currentVideo?.url, object : DownloadListener {
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
                requestDefaultDialer()
            }

            override fun onCancel(task: DownloadTask?) {
                LogUtils.d("download onCancel")
                // View changes are posted with runOnUiThread so they run on the main thread
                // whichever thread reports the callback.
                runOnUiThread {
                    ll_back.isEnabled = true
                    ll_download.visibility = View.GONE
                }
            }

            override fun onCompleted(task: DownloadTask?) {
                LogUtils.d("download onCompleted")
                runOnUiThread {
                    ll_back.isEnabled = true
                    ll_download.visibility = View.GONE
                    // Separates the audio from the downloaded file at its local path, keyed by the
                    // url key from VideoDownloader.
                    AudioSeparator.separate(VideoDownloader.getPath(currentVideo?.url), VideoDownloader.getUrlKey(currentVideo?.url),
                            object : AudioSeparator.Callback {
                                override fun onResult(success: Boolean?) {
                                    if (success!!) {
                                        requestDefaultDialer()
                                    } else {
                                        Toast.makeText(this@VideoListActivityw, "视频处理失败！", Toast.LENGTH_LONG).show()
                                    }
                                }
                            })
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.d("download onDownloading")
                runOnUiThread {
                    ll_back.isEnabled = false
                    // Shows the progress as a whole percent; toInt drops any fraction.
                    tv_load_percent.text = "${task?.progress?.toInt()}%"
                }
            }

            override fun onError(task: DownloadTask?, error: Int) {
                LogUtils.d("download onError")
                runOnUiThread {
                    // The network toast appears only if the connection is gone when the error
                    // arrives; back and scrolling are unlocked either way.
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@VideoListActivityw, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    ll_back.isEnabled = true
                    ll_download.visibility = View.GONE
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtils.d("download onPause")
                runOnUiThread {
                    ll_back.isEnabled = true
                    ll_download.visibility = View.GONE
                }
            }

            override fun onPrepare(task: DownloadTask?) {
                LogUtils.d("download onPrepare")
            }

            override fun onStart(task: DownloadTask?) {
                LogUtils.d("download onStart")
                // 禁用返回，显示下载进度
                runOnUiThread {
                    // Disabling ll_back here locks the back key and paging until cancel,
                    // completion, error or pause enables it again.
                    ll_back.isEnabled = false
                    ll_download.visibility = View.VISIBLE
                }
            }
        })
    }
}
