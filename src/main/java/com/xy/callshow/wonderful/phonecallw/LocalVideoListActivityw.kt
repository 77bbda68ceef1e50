/*
 * Lists device videos lasting 15 to 30 seconds in a two-column grid and lets the user pick one as
 * the call video. Tapping a tile stores its content URI in selectedVideoUri and then checks
 * whether the app is the default dialer. If the app already holds that role, or the system role
 * screen returns RESULT_OK through onActivityResult, the confirm dialog opens. Confirming saves
 * the URI under "CallPhoneVideo", posts a "setCallPhone" event and closes the activity with
 * RESULT_OK. Any other result from the role screen shows the hint dialog instead.
 */
package com.xy.callshow.wonderful.phonecallw

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dorvonix.ok.utils.LogUtils
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.adapterw.VideoLocalListAdapter
import com.xy.callshow.wonderful.bean.MessageWrap
import com.xy.callshow.wonderful.bean.VideoInfo
import com.xy.callshow.wonderful.dilogw.SetTingShowDialog
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.utilw.StatusBarUtilw

import app.callshow.call.DialerChecker

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class LocalVideoListActivityw : BaseActivity() {

    private var adapter: VideoLocalListAdapter? = null
    /**
     * Filled by loadLocalVideos and handed to the adapter, and the click handler indexes it by
     * adapter position, so the list order and the adapter order must stay the same.
     */
    private val videoList = mutableListOf<VideoInfo>()
    private var selectedVideoUri :String? = null
    /**
     * Links the dialer-role request started in requestDefaultDialer to its result in
     * onActivityResult.
     */
    private val defaultDialerRequestCode = 102
    private val projection = arrayOf(
        MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION
    )
    /**
     * With selectionArgs, keeps only rows whose duration in milliseconds falls inside the
     * inclusive SQL BETWEEN range.
     */
    private val selection = "${MediaStore.Video.Media.DURATION} between ? and ?"
    /**
     * 15 s and 30 s become "15000" and "30000", so a 20000 ms clip is listed and a 31000 ms clip
     * is not.
     */
    private val selectionArgs = arrayOf(
        TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS).toString(),
        TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS).toString()
    )


    override fun setLayoutId(): Int = R.layout.activity_local_video_list

    override fun initData() {
        loadLocalVideos()

    }

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtilw.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_local_history_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val rcv = findViewById<RecyclerView>(R.id.rcv_local_video)
        // Two columns with vertical scrolling; the adapter is attached later, in loadLocalVideos,
        // once rows have been read.
        rcv.layoutManager = GridLayoutManager(this, 2,RecyclerView.VERTICAL,false)

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
            LogUtils.d("set default callback $resultCode")
            // Only the dialer-role request is handled here; other request codes do nothing after
            // the super call.
            if (requestCode == defaultDialerRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    showSetCallPhoneDialog()
                } else {
                   showHintDialog()
                }
            }
    }

    private fun showSetCallPhoneDialog(){
        val setTingDialog = SetTingShowDialog(this)
        setTingDialog.sureListener = object : SetTingShowDialog.Linstener {
            override fun onClick() {
                // Saves the URI from the most recent tap, then posts the event on the default
                // EventBus for any subscriber.
                MmkvUtilw.set("CallPhoneVideo", selectedVideoUri)
                EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                // RESULT_OK tells the caller that a video was set before the activity closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        setTingDialog.show()
    }

    private fun loadLocalVideos() {
        // No sort order is given, so tiles appear in whatever order the provider returns the rows.
        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null
        )
        // use closes the cursor after reading; a null cursor leaves both the grid and the
        // empty-state panel unchanged.
        if (cursor != null) cursor.use {
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            while (cursor.moveToNext()) {
                val videoInfo = VideoInfo()
                val id = cursor.getLong(idColumn)
                videoInfo.id = id
                videoInfo.duration = cursor.getInt(durationColumn)
                // Builds each item's URI by appending the row id, and this URI is what gets saved
                // when the item is chosen.
                videoInfo.contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                LogUtils.e("local video $videoInfo")
                videoList.add(videoInfo)
            }
           // An empty result hides the grid and shows the no-video panel.
           if (videoList.size<=0){
               findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.GONE
               findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
           }else{
               findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.VISIBLE
               findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.GONE

               // The adapter and its click listener are created only on the first non-empty load;
               // later loads only refresh the existing adapter.
               if (adapter == null){
                   adapter = VideoLocalListAdapter()
                   findViewById<RecyclerView>(R.id.rcv_local_video).adapter = adapter
                   adapter?.setNewInstance(videoList)
                   adapter!!.setOnItemClickListener(object : OnItemClickListener{
                       override fun onItemClick(
                           adapter: BaseQuickAdapter<*, *>, view: View, position: Int
                       ) {
                           // Reads videoList by position, relying on the adapter showing that same
                           // list in the same order.
                           selectedVideoUri = videoList[position].contentUri.toString()
                           requestDefaultDialer()

                       }
                   })
               }else{
                   adapter?.notifyDataSetChanged()
               }
               Toast.makeText(this,"已为您过滤掉比较大的本地视频！",Toast.LENGTH_SHORT).show()

           }
        }

    }

    /**
     * Shown when the role screen returns anything other than RESULT_OK; its confirm button does
     * nothing.
     */
    private fun showHintDialog(){
        val setTingDialog = SetTingShowDialog(this,1)
        setTingDialog.sureListener = object :SetTingShowDialog.Linstener{
            override fun onClick() {
                // Nothing to do on confirm
            }

        }
        setTingDialog.show()
    }

    private fun requestDefaultDialer() {
        // The default-dialer change through TelecomManager needs API 23 or higher, so older
        // devices only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DialerChecker.isDefaultDialer(this)) {
                showSetCallPhoneDialog()
            } else {
                val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                intent.putExtra(
                    TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    packageName
                )
                // Checks that some activity can handle the role-change intent before starting it,
                // so a device without one shows a toast instead of throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, defaultDialerRequestCode)
                } else {
                    Toast.makeText(this, "该手机暂不支持设置默认电话应用！", Toast.LENGTH_LONG)
                        .show()
                }
            }
        } else {
            Toast.makeText(this, "Android 6.0 以上才支持修改默认电话应用！", Toast.LENGTH_LONG)
                .show()
        }
    }


}
