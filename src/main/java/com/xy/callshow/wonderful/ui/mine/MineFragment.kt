/*
 * Builds the "mine" screen: it supplies its layout to BaseFragment, hides the ad container in
 * initData, and in initView binds each row through RxUtilsw.doubleClick. Tapping a row opens an
 * activity, opens a WebHelper page, or logs a MobclickAgent event first. The local-video row first
 * asks for both storage permissions and opens LocalVideoListActivityw only if both are granted;
 * otherwise it shows PermissionWarningDialog. initView and initData call requireView(), so they
 * need the fragment's view to exist.
 */
package com.xy.callshow.wonderful.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.dilogw.PermissionWarningDialog
import com.xy.callshow.wonderful.phonecallw.LocalVideoListActivityw
import com.xy.callshow.wonderful.ui.base.BaseFragment
import com.xy.callshow.wonderful.ui.web.WebHelper
import com.xy.callshow.wonderful.utilw.RxUtilsw
import com.xy.callshow.wonderful.utilw.StatusBarUtilw

import io.reactivex.functions.Consumer

import org.jetbrains.anko.support.v4.startActivity

class MineFragment : BaseFragment() {
    /**
     * Override of the BaseFragment hook that names the layout for this screen.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * The Disposable returned by subscribe is not kept, which this lint suppression allows.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {

        RxPermissions(this@MineFragment)
                .requestEachCombined(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe(object : Consumer<Permission> {
                    // Runs once, with one Permission granted only when both are.
                    override fun accept(permission: Permission) {
                        // For example, if READ is granted but WRITE is denied, granted is false
                        // and the dialog opens instead of the list.
                        when (permission.granted) {
                            true -> {
                                startActivity<LocalVideoListActivityw>()
                            }
                            else -> {
                                    // The dialog is built on the hosting activity rather than on
                                    // the fragment.
                                    PermissionWarningDialog( this@MineFragment.activity!!).show()
                            }
                        }
                    }
                })
    }


    override fun initData() {
        // requireView() throws if this runs before the view is created or after it is destroyed.
        val adContainer = requireView().findViewById<FrameLayout>(R.id.fl_container)
        // GONE rather than INVISIBLE, so the container also takes up no layout space.
        adContainer.visibility = View.GONE
    }


    override fun initView() {
        // Pads the top bar so its content clears the status bar.
        StatusBarUtilw.setPaddingSmart(activity!!, requireView().findViewById<RelativeLayout>(R.id.rl_mine_top))
        // The protect icon reacts to clicks without doing anything
        RxUtilsw.doubleClick(requireView().findViewById<ImageView>(R.id.iv_protect), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
            }
        })

        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_call_show), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                startActivity<CallHistoryActivityw>()
            }
        })
        // This row does not start an activity directly; checkAndRequestPermission decides what
        // opens.
        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_set_local), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_setting), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                startActivity<SettingActivityw>()
            }
        })
        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_xy), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                // The event is logged before the page opens, so it is counted even if showing the
                // page fails.
                MobclickAgent.onEvent(context, "xhxy")
                // WebHelper gets a page key and the title to display.
                WebHelper.showWeb1(context, "user_agreement", "用户协议")

            }
        })

        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_gywm), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                // The next three rows share a pattern: log an event id with the activity as
                // context, then start the screen.
                MobclickAgent.onEvent(activity, "gywm")
                startActivity<AboutUsActivityw>()
            }
        })

        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_lxkf_mine), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "lxkf")
                startActivity<ContactActivityw>()
            }
        })
        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_yjfk_mine), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "yjfk")
                startActivity<FeedbackActivity>()
            }
        })
        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_sdk), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                // These two pages open without logging an event, and requireContext() throws if
                // the fragment is detached.
                WebHelper.showWeb1(requireContext(), "sdk_list_agreement", "第三方SDK列表")
            }
        })
        RxUtilsw.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_detailed), object : RxUtilsw.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb1(requireContext(), "detailed_list_agreement", "收集个人信息明示清单")
            }
        })
    }
}
