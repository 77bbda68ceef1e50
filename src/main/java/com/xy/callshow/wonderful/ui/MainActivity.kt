/*
 * Hosts a bottom bar of four tabs that switch fragments inside R.id.fragment, and handles taps on
 * push notifications from its launch or later intents. Each tab tap hides every known fragment,
 * resets all tab styles, then shows or lazily adds the chosen fragment and highlights its tab. The
 * selected state of each ll_ layout marks the current tab. On create and on each new intent,
 * handleOpenClick must run before dealPushResponse: it parses the notification JSON into intent
 * extras, and dealPushResponse then reads those extras into action and haotudata. Back exits only
 * on a second press within two seconds.
 */
package com.xy.callshow.wonderful.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import cn.jpush.android.api.JPushInterface

import com.dorvonix.ok.utils.ObjectUtils
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.wonderful.R
import com.xy.callshow.wonderful.ui.base.BaseActivity
import com.xy.callshow.wonderful.ui.home.HomeFragment
import com.xy.callshow.wonderful.ui.mine.MineFragment
import com.xy.callshow.wonderful.ui.ring.RingFragment

import org.json.JSONException
import org.json.JSONObject

import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u9dd9u9f98.u8836u9c45u9f15.u9f98u9c45u7c72u7cf4u8c9cu9c45_2

class MainActivity : BaseActivity() {
    var builder: u9f98u9c45u7c72u7cf4u8c9cu9c45_2.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e? = null
    /**
     * Time of the back press that last showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private var firstTime:Long = 0
    private var homeFragment:HomeFragment? = null
    private var videoFragment: Fragment? = null
    private var ringFragment:RingFragment?=null
    private var mineFragment:MineFragment?=null
    /**
     * Kept across recreation under "last_position" by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private var lastPosition = 0
    val handler:Handler = Handler()
    var loadTime:Long = 0
    private var isHaveXfc:Boolean = false
    var isReload:Boolean = false
    var isbz:Boolean = false
    private var isNotSplash:Boolean = false
    /**
     * When non-null, dealPushResponse starts it. An action of "home" clears it first so nothing is
     * launched.
     */
    private var lastIntent: Intent? = null
    private var action:String? = null
    private var manufacturer:String? = null
    private var  haotudata:String? = null
    /**
     * Keys read from the notification JSON in handleOpenClick.
     */
    private val KEY_MSGID:String="msg_id"
    private val KEY_WHICH_PUSH_SDK:String = "rom_type"
    private val KEY_TITLE:String = "n_title"
    private val KEY_CONTENT:String = "n_content"
    private val KEY_EXTRAS:String = "n_extras"

    // 跳转到指定的页面
    private fun dealPushResponse(intent: Intent?){
        // Reset on every call, so only an intent whose action is "home" leaves this true.
        isNotSplash = false;
        if (intent != null) {
            action = intent.getStringExtra("intent")
            haotudata = intent.getStringExtra("haotudata")
            if (ObjectUtils.isNotEmpty(action)){
                // Only "home" is matched. Any other action leaves lastIntent as it was.
                when (action) {
                    "home" -> {
                        isNotSplash = true
                        lastIntent = null
                    }
                }
                lastIntent?.let {
                    startActivity(it)
                }
                // Removes the extra from the activity's own intent, not from the parameter, so a
                // later read of getIntent() does not see the same action again.
                this.getIntent().removeExtra("intent")
            }
        }
    }

    private fun handleOpenClick(intent: Intent) {
        var notificationMessage: String? = null

        // The payload comes from the intent's data URI string when there is one, and otherwise
        // from the "JMessageExtra" string extra.
        if(intent.data != null){
            notificationMessage = intent.dataString
        } else {
           val bundle = intent.extras ?: return
            notificationMessage = bundle.getString("JMessageExtra")
        }
        // A missing or empty payload returns early, so no open is reported.
        if (notificationMessage == null || notificationMessage.isEmpty()) {
            return
        }
        try {
            val json = JSONObject(notificationMessage)
            val msgId = json.optString(KEY_MSGID)
            // optInt gives 0 when rom_type is absent, and the value is then narrowed to a byte for
            // the report call.
            val whichPushSDK = json.optInt(KEY_WHICH_PUSH_SDK).toByte()
            val title = json.optString(KEY_TITLE)
            val content = json.optString(KEY_CONTENT)
            val extras = json.optString(KEY_EXTRAS)
            // optString returns "" for a missing n_extras, so a notification without extras yields
            // no extraJo.
            val extraJo = if(extras.isNullOrEmpty()){
                null
            } else {
                JSONObject(extras)
            }
            // haotudata wins over url. When both are present, only haotudata is copied onto the
            // intent for dealPushResponse to read.
            if (extraJo != null && extraJo.has("haotudata")) {
                haotudata = extraJo.getString("haotudata")
                intent.putExtra("haotudata", haotudata)
            }else if (extraJo != null && extraJo.has("url")) {
                action = extraJo.getString("url")
                // An empty url becomes null. For example, n_extras {"url":"home"} puts "home"
                // under "intent", and dealPushResponse then sets isNotSplash.
                action = if (TextUtils.isEmpty(action)) null else action
                intent.putExtra("intent", action)
            }
            // Reached only if every parse above succeeded. A malformed n_extras throws before this
            // point, so the open goes unreported.
            JPushInterface.reportNotificationOpened(
                this,
                msgId,
                whichPushSDK
            )
        } catch (e: JSONException) {
            // Clears any action set earlier in the try, so a half-parsed payload does not drive
            // navigation.
            action = null
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Hides each fragment that has been created. Callers then show or add exactly one in the same
     * transaction.
     */
    private fun hideFragment(ft: FragmentTransaction){
        homeFragment?.let { ft.hide(it) }
        videoFragment?.let {ft.hide(it)}
        ringFragment?.let {ft.hide(it)}
        mineFragment?.let {ft.hide(it)}
    }

    /**
     * Requires homeFragment to be non-null. initView creates or restores it before calling this.
     */
    private fun setDefaultFragment(){
        val fm = this.supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction?.let {
            // After a recreate the restored home fragment is already added, so it is shown instead
            // of added a second time.
            if (homeFragment!!.isAdded) {
                hideFragment(fragmentTransaction)
                fragmentTransaction.show(homeFragment!!)
            } else fragmentTransaction.add(R.id.fragment,homeFragment!!)
            fragmentTransaction.commit()
            // Marks the first tab as current. The tab click handlers read this selected state to
            // skip re-selecting it.
            val tv = findViewById<TextView>(R.id.tv_one)
            tv.setTextColor(resources.getColor(R.color.title))
            val imageView:ImageView = findViewById(R.id.iv_one)
            imageView.setImageResource(R.drawable.tab_home_act)
            val linearLayout:LinearLayout = findViewById(R.id.ll_one)
            linearLayout.setSelected(true)
        }
    }

    /**
     * Puts all four tabs back to the unselected colour and icon. Each click handler calls this
     * before highlighting its own tab.
     */
    private fun updateDefault(){
        val ll_one = findViewById<LinearLayout>(R.id.ll_one)
        ll_one.setSelected(false)
        val ll_two = findViewById<LinearLayout>(R.id.ll_two)
        ll_two.setSelected(false)
        val ll_three = findViewById<LinearLayout>(R.id.ll_three)
        ll_three.setSelected(false)
        val ll_four = findViewById<LinearLayout>(R.id.ll_four)
        ll_four.setSelected(false)
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.third))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.third))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.third))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.third))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.tab_home)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.vip)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.tab_find)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.tab_mine)
    }

  override fun initView(savedInstanceState: Bundle?) {
      // Records when the tab UI was set up.
      loadTime = System.currentTimeMillis()
      // After a recreate the fragment manager has already put the tabs' fragments back.
      supportFragmentManager.fragments.forEach { when (it) { is HomeFragment -> homeFragment = it; is RingFragment -> ringFragment = it; is MineFragment -> mineFragment = it } }
      // A fresh start finds no restored home fragment, so one is created here for
      // setDefaultFragment to add.
      if (homeFragment == null) {
          homeFragment = HomeFragment()
      }
      setDefaultFragment()
    findViewById<LinearLayout>(R.id.ll_one).setOnClickListener(object:View.OnClickListener{
        override fun onClick(v: View?) {
            val ll_one = findViewById<LinearLayout>(R.id.ll_one)
            // Tapping the tab that is already current does nothing, which avoids an empty
            // transaction and a duplicate analytics event.
            if(ll_one.isSelected()){
                return
            }else{
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                hideFragment(ft)
                updateDefault()
                // Logs an Umeng event named after the tab before switching.
                MobclickAgent.onEvent(this@MainActivity,"home")
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    ft.add(R.id.fragment,homeFragment!!)
                }else{
                    ft.show(homeFragment!!)
                }
                findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.title))
                findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.tab_home_act)
                ll_one.setSelected(true)
                ft.commit()
            }

        }

    })
      // This tab shows no fragment, so after hiding all the container is left empty. onCreate and
      // onNewIntent set this layout to GONE.
      findViewById<LinearLayout>(R.id.ll_two).setOnClickListener(object:View.OnClickListener{
          override fun onClick(v: View?) {
              val ll_two = findViewById<LinearLayout>(R.id.ll_two)
              if(ll_two.isSelected()){
                  return
              }else{
                  val fm = supportFragmentManager
                  val ft = fm.beginTransaction()
                  hideFragment(ft)
                  updateDefault()
                  MobclickAgent.onEvent(this@MainActivity,"video")
                  // vip
                  findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.title))
                  findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.vip_select)
                  ll_two.setSelected(true)
                  ft.commit()
              }

          }
      })
      findViewById<LinearLayout>(R.id.ll_three).setOnClickListener(object:View.OnClickListener{
          override fun onClick(v: View?) {
              val ll_three = findViewById<LinearLayout>(R.id.ll_three)
              if(ll_three.isSelected()){
                  return
              }else{
                  val fm = supportFragmentManager
                  val ft = fm.beginTransaction()
                  hideFragment(ft)
                  updateDefault()
                  MobclickAgent.onEvent(this@MainActivity,"ring")
                  // Created and added on the first visit only. Later visits show the same
                  // instance, so its state survives tab switches.
                  if (ringFragment == null) {
                      ringFragment = RingFragment()
                      ft.add(R.id.fragment,ringFragment!!)
                  }else{
                      ft.show(ringFragment!!)
                  }
                  findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.title))
                  findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.tab_find_act)
                  ll_three.setSelected(true)
                  ft.commit()
              }

          }
      })
      findViewById<LinearLayout>(R.id.ll_four).setOnClickListener(object:View.OnClickListener{
          override fun onClick(v: View?) {
              val ll_four = findViewById<LinearLayout>(R.id.ll_four)
              if(ll_four.isSelected()){
                  return
              }else{
                  val fm = supportFragmentManager
                  val ft = fm.beginTransaction()
                  hideFragment(ft)
                  updateDefault()
                  MobclickAgent.onEvent(this@MainActivity,"mine")
                  // Same lazy add-then-show pattern as the ring tab.
                  if (mineFragment == null) {
                      mineFragment = MineFragment()
                      ft.add(R.id.fragment,mineFragment!!)
                  }else{
                      ft.show(mineFragment!!)
                  }
                  findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.title))
                  findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.tab_mine_act)
                  ll_four.setSelected(true)
                  ft.commit()
              }
          }
      })
  }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }
    /**
     * Example: a press at t shows the toast, and a press at t+1500 ms finishes. A press at t+2500
     * ms instead shows the toast again and restarts the window.
     */
    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序",  Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            this.finish()
        }
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        // The lookup needs the layout already set, which happens inside super.onCreate. It hides
        // the second tab on every create.
        val ll_two = findViewById<LinearLayout>(R.id.ll_two)
        ll_two.visibility = View.GONE
        // handleOpenClick writes the "intent" and "haotudata" extras that dealPushResponse reads
        // next, so the order matters.
        handleOpenClick(intent=this.getIntent())
        dealPushResponse(this.getIntent());
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored so onRestoreInstanceState can put it back after the activity is recreated.
        outState.putInt("last_position", lastPosition)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val ll_two = findViewById<LinearLayout>(R.id.ll_two)
        ll_two.visibility = View.GONE
        // The non-null assertion throws if the platform passes no intent. The same
        // parse-then-dispatch order as onCreate follows.
        handleOpenClick(intent=intent!!)
        dealPushResponse(intent);
    }
}
