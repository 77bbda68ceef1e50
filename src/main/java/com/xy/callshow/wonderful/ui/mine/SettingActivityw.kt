/*
 * Runs the settings screen, with a push-notification switch, the cache size with a clear option,
 * the app version with an update check, and a two-step account deregistration. initView reads
 * stored values and attaches the click handlers. The update check only sends a request through
 * MainViewModel. Its answer comes back through the LiveData that startObserve watches, which then
 * shows either a version dialog or a toast. Confirming deregistration twice posts a delayed task
 * on the main-thread handler that pops every activity tracked by XIActivityUtil.
 */
package com.xy.callshow.wonderful.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.dorvonix.ok.utils.AppUtils
import com.dorvonix.ok.utils.SPUtils
import com.dorvonix.ok.utils.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.bean.UpdateBean
import com.xy.callshow.wonderful.bean.UpdateInfoBean
import com.xy.callshow.wonderful.bean.UpdateRequest
import com.xy.callshow.wonderful.dilogw.DeleteCacheDialog
import com.xy.callshow.wonderful.dilogw.DeleteDialog
import com.xy.callshow.wonderful.dilogw.FxVersionDialog
import com.xy.callshow.wonderful.ui.base.BaseVMActivity
import com.xy.callshow.wonderful.utilw.AppSizeUtilsw
import com.xy.callshow.wonderful.utilw.ChannelUtilw
import com.xy.callshow.wonderful.utilw.RxUtilsw
import com.xy.callshow.wonderful.utilw.StatusBarUtilw
import com.xy.callshow.wonderful.utilw.XIActivityUtil
import com.xy.callshow.wonderful.vm.MainViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 设置
 */

class SettingActivityw : BaseVMActivity<MainViewModel>() {
    /**
     * First deregistration confirmation, created on the first tap of rl_delete and reused on later
     * taps.
     */
    lateinit var unRegistAccountDialog: DeleteDialog
    private lateinit var unRegistAccountDialogTwo:DeleteDialog
    var isShowWeekend:Boolean = false
    var isWeekend:Boolean = false
    /**
     * Replaced by a new dialog each time an update result reports a newer version.
     */
    private var versionDialog: FxVersionDialog? = null

    /**
     * Bound to the main looper, so the delayed close task runs on the UI thread.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Posted 3000 ms after the second deregistration confirmation, and pops all activities tracked
     * by XIActivityUtil.
     */
    private val mCloseAppTask = Runnable {
        XIActivityUtil.INSTANCE.popAllActivity()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_wd_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this,"ldjl_setting") //设置次数
        //沉侵式状态栏
        StatusBarUtilw.setPaddingSmart(this,findViewById(R.id.rl_top))

        //推送开关
        val cb: CheckBox = findViewById(R.id.cb_switch)
        // The stored value (default false) is applied before the listener is attached, so
        // restoring the state does not write back to SPUtils.
        cb.isChecked = SPUtils.getInstance().getBoolean("push",false)
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            SPUtils.getInstance().put("push",isChecked)
        }
        //缓存大小
        val cacheSize = AppSizeUtilsw.getCacheSize(this)
        // Shows the formatted size string from AppSizeUtilsw, and the cache-clear callback
        // rewrites the same label.
        findViewById<TextView>(R.id.iv_sz_qchc).text = cacheSize
        //版本号展示
        findViewById<TextView>(R.id.iv_update_right).text = "V ${AppUtils.getAppVersionName()}"
        // Every click handler on this screen is registered through RxUtilsw.doubleClick rather
        // than a plain OnClickListener.
        RxUtilsw.doubleClick(findViewById<ImageView>(R.id.iv_back),object : RxUtilsw.OnEvent{
            override fun onEventClick() {
               finish()
            }
        })

        //检查更新
        RxUtilsw.doubleClick(findViewById<RelativeLayout>(R.id.rl_update),object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingActivityw,"jcgx") //检查更新
                // The app source and config key are fixed values and only the channel varies per
                // build. The response arrives through getUpdateLiveData in startObserve, not here.
                val request= UpdateRequest()
                request.setAppSource( "qmldx")
                request.setChannelName(ChannelUtilw.getChannel(this@SettingActivityw))
                request.setConfigKey("version_message_info") //写死的
                getMViewModel().getMainUpdate(request)
            }
        })

        //清理缓存
                RxUtilsw.doubleClick(findViewById<RelativeLayout>(R.id.rl_sz_qchc),object : RxUtilsw.OnEvent{
                    override fun onEventClick() {
                        MobclickAgent.onEvent(this@SettingActivityw,"qchc") //清除缓存
                        val size = AppSizeUtilsw.getCacheSize(this@SettingActivityw)
                        // Compares the exact formatted string, so "0.00B" gives the toast while
                        // any other text, such as "1.20MB", opens the confirmation dialog.
                        if (size == "0.00B"){
                            Toast.makeText(this@SettingActivityw,"您的应用已经很干净了！",Toast.LENGTH_SHORT).show()
                        }else {
                            DeleteCacheDialog(this@SettingActivityw).apply {
                                setSuListen(object :
                                    DeleteCacheDialog.Linsten {
                                    override fun onClick() {
                                        // The size is read again after clearing, so the label
                                        // shows what actually remains.
                                        AppSizeUtilsw.clearCache(this@SettingActivityw)
                                        this@SettingActivityw.findViewById<TextView>(R.id.iv_sz_qchc).text =
                                            AppSizeUtilsw.getCacheSize(this@SettingActivityw)
                                    }
                                })
                            }.show()
                        }
                    }
                })

        //注销账号
        RxUtilsw.doubleClick(findViewById<RelativeLayout>(R.id.rl_delete),object : RxUtilsw.OnEvent{
            override fun onEventClick() {
              // The isInitialized check creates the type-0 dialog only once per activity instance.
              if(!this@SettingActivityw::unRegistAccountDialog.isInitialized){
                  unRegistAccountDialog = DeleteDialog(this@SettingActivityw,0)
              }
                // The listener is set again on every tap and replaces the previous one, so
                // agreeing always leads to the second confirmation.
                unRegistAccountDialog.setSurekListen(object : DeleteDialog.OnClickListen{
                    override fun onClickAgree() {
                        showUnRegistAccoutTwo()
                    }
                })
                unRegistAccountDialog.show()
            }
        })
    }

    /**
     * Second confirmation step, reached only from onClickAgree of the first dialog, and it reuses
     * a lazily created type-1 DeleteDialog in the same way.
     */
    fun showUnRegistAccoutTwo(){
        if(!this@SettingActivityw::unRegistAccountDialogTwo.isInitialized){
            unRegistAccountDialogTwo = DeleteDialog(this@SettingActivityw,1)
        }
        unRegistAccountDialogTwo.setSurekListen(object : DeleteDialog.OnClickListen{
            override fun onClickAgree() {
                Toast.makeText(this@SettingActivityw,"已注销，3s后将自动退出应用",Toast.LENGTH_SHORT).show()
                // The 3000 ms delay matches the "3s" in the toast text.
                mHandler.postDelayed(mCloseAppTask, 3000);
            }
        })
        unRegistAccountDialogTwo.show()
    }

    override fun initVM(): MainViewModel {
        // The ViewModel instance comes from Koin's getViewModel and is not constructed directly.
        return getViewModel(clazz = MainViewModel::class)
    }

    override fun startObserve() {
       // Observation is tied to this activity's lifecycle, so results are delivered only while it
       // is active.
       getMViewModel()?.getUpdateLiveData()?.observe(this, object : Observer<UpdateBean>{
           override fun onChanged(t: UpdateBean) {
               // The config value is a JSON string that is parsed into UpdateInfoBean before the
               // status is checked.
               val body= Gson().fromJson(t.getConfigValue(), UpdateInfoBean::class.java)
               if (t.getStatus() == 1){
                   // If the status is 1 but the versionId or download address is missing, no
                   // message is shown at all.
                   if (body !=null && body.getVersionId() !=null && body.getDownloadUrl() != null){
                       //有新版本
                       if (AppSizeUtilsw.isUpdata(AppUtils.getAppVersionName(),body.getVersionId()!!)){
                           //弹窗
                           // A missing body shows no text and a missing mustUpdate means optional.
                           versionDialog = FxVersionDialog(this@SettingActivityw,body.getVersionId()!!, body.getVersionBody() ?: "",body.getDownloadUrl()!!,body.getMustUpdate() ?: false)
                           // A newer version dialog is built with the download URL, and the
                           // mustUpdate flag is passed through to it.
                           versionDialog!!.show()
                       }else{
                           //无更新
                           ToastUtils.showShort("您已是最新版本")
                       }
                   }
               }else{
                   //无更新
                   ToastUtils.showShort("您已是最新版本")
               }
           }

       })
    }

    override fun initData() {
    }

}
