/*
 * Lists the saved call-video history in a two-column grid and lets the user pick entries to
 * delete. Data comes from ShowResultUtilsw.getHistoryList, is copied into mHistoryList in reverse
 * order, and the adapter shares that list. The edit button works in two stages: the first click
 * enters selection mode, and later clicks open a confirmation dialog whose sure callback deletes
 * the selected entries, after which init reloads the list. Deleting the entry currently set as the
 * call video also clears that setting and posts an EventBus message that refreshes this screen.
 */
package com.xy.callshow.wonderful.ui.mine

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvonix.ok.utils.LogUtils
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.adapterw.HistoryAdapter
import com.xy.callshow.wonderful.bean.MessageWrap
import com.xy.callshow.wonderful.bean.VideoListBean
import com.xy.callshow.wonderful.dilogw.DeleteHistoryDialog
import com.xy.callshow.wonderful.phonecallw.VideoListActivityw
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.utilw.MmkvUtilw
import com.xy.callshow.wonderful.utilw.ShowResultUtilsw
import com.xy.callshow.wonderful.utilw.StatusBarUtilw

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode


class CallHistoryActivityw  : BaseActivity() {
    /**
     * Backing list handed to HistoryAdapter; it is cleared and refilled in place so the adapter
     * keeps reading the same reference.
     */
    private var mHistoryList = mutableListOf<VideoListBean.DataDTO>()
    private var adapter: HistoryAdapter? = null
    /**
     * True until the first click on the edit button; after that, every click opens the delete
     * dialog instead.
     */
    private var canEdit = true

    override fun setLayoutId(): Int {
        return R.layout.activity_call_history
    }

    override fun initData() {
        init()
    }

    /**
     * Registers with EventBus here, paired with the unregister in onDestroy so the bus stops
     * delivering events to a destroyed activity.
     */
    override fun initView(bundle: Bundle?) {
        // EventBus初始化
        EventBus.getDefault().register(this)
        // 状态栏适配
        StatusBarUtilw.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_call_history_top))
        // Two columns, scrolling vertically.
        findViewById<RecyclerView>(R.id.rcv_call_history).layoutManager =
            GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        // 返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            if (canEdit) {
                canEdit = false
                // Entering selection mode disables the button until at least one item is checked,
                // which the checkbox listener in dealData re-enables.
                getEdit()
            } else {
                getDelete()
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread because it touches the adapter; the setCallPhone message is also
     * posted by toDelete in this same class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        // 接收到新的消息，刷新界面
        if (event.message.equals("setCallPhone")) {
            LogUtils.d("update list ${event.message}")
            adapter?.notifyDataSetChanged()
        }
    }

    private fun init() {
        // Hides the edit button when there is no history, since there would be nothing to select
        // or delete.
        if (ShowResultUtilsw.getHistoryList().size <= 0) {
            findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
        }
        dealData()
    }

    private fun dealData() {
        // Clearing first avoids duplicated entries when init runs again after a deletion.
        mHistoryList.clear()
        val historyData = ShowResultUtilsw.getHistoryList()
        if (historyData.size <= 0) {
            findViewById<RecyclerView>(R.id.rcv_call_history).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
        } else {
            // Reverses the list returned by getHistoryList before copying it, so the grid shows
            // entries in the opposite of their stored order.
            historyData.reverse()
            mHistoryList.addAll(historyData)
            // The adapter is created once; later reloads only notify it, because it reads the same
            // mHistoryList.
            if (adapter == null) {
                adapter = HistoryAdapter(this, mHistoryList)
                findViewById<RecyclerView>(R.id.rcv_call_history).adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }
            adapter?.run {
                setOnCheckBoxClickListener(object : HistoryAdapter.OnCheckBoxClickListener {
                    override fun onItemClick(id: String, box: CheckBox) {
                        var isClick = false
                        var selectedIds = ""
                        var historyIds = ""
                        historyIds += id
                        Log.e("historyIds", "" + historyIds)

                        // Scans every item, so isClick ends up true whenever any item is selected.
                        for (i in mHistoryList.indices) {
                            if (mHistoryList[i].isSelected!!) {
                                isClick = true
                                if (TextUtils.isEmpty(selectedIds)) {
                                    selectedIds += id
                                    Log.e("historyIds111", "" + selectedIds)


                                } else {
                                    selectedIds += "," + id
                                    Log.e("goodsIds222", "" + selectedIds)

                                }
                            }
                        }
                        // Enables the delete button only while at least one item is selected.
                        findViewById<TextView>(R.id.tv_edit).isEnabled = isClick
                    }
                })
            }

            adapter?.run {
                setOnItemClickListener(object : HistoryAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        VideoListActivityw.start(this@CallHistoryActivityw, mHistoryList, position)
                    }
                })
            }
        }
    }

    private fun deleteHistory() {
        if (mHistoryList.size > 0) {
            // Builds a comma-terminated id string; for example, selected ids 3 and 7 give 3,7,
            // with a trailing comma.
            var deleteHistoryIds = ""
            for (item in mHistoryList) {
                if (item.isSelected!!) {
                    deleteHistoryIds = "$deleteHistoryIds${item.id},"
                }
            }
            toDelete(deleteHistoryIds)
        }
    }

    private fun toDelete(ids: String) {
        if (!TextUtils.isEmpty(ids)) {
            // Splitting 3,7, yields 3, 7 and an empty piece, which the isEmpty check skips.
            for (id in ids.split(",")){
                if (!TextUtils.isEmpty(id)) {
                    findViewById<TextView>(R.id.tv_edit).isEnabled = false
                    // Compares against the id found for the URL stored under CallPhoneVideo; a
                    // match means the current call video is being deleted, so the setting is
                    // cleared and a setCallPhone message is posted.
                    if (id == ShowResultUtilsw.findIdByUrl(MmkvUtilw.getString("CallPhoneVideo"))) {
                        MmkvUtilw.set("CallPhoneVideo", "")
                        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                    }
                    ShowResultUtilsw.deleteHistory(ShowResultUtilsw.findHistoryById(id)!!)
                }
            }
            // Reloads from storage so the grid and the edit button reflect the deletions.
            init()
        }
    }

    fun setCanEdit(canEdit: Boolean) {
        adapter?.setCanEdit(canEdit)
    }

    private fun getDelete() {
        DeleteHistoryDialog(this).run {
            setOnSelectButtonListener(object : DeleteHistoryDialog.OnSelectButtonListener{
                override fun sure() {
                    deleteHistory()
                }
            })
            show()
        }
    }

    private fun getEdit() {
        findViewById<TextView>(R.id.tv_edit).isEnabled = false
        findViewById<TextView>(R.id.tv_edit).text = "删除"
        // canEdit was set to false just before this call, so the adapter receives false.
        setCanEdit(canEdit)
        getNotifi()
    }

    fun getNotifi() {
        // Rebinds all rows so they pick up the mode just passed to the adapter.
        adapter?.notifyItemRangeChanged(0, mHistoryList.size)
    }
}
