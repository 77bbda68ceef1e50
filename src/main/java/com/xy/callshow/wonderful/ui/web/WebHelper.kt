/*
 * Opens in-app web pages. showWeb starts GIWAActivity with a given url and title. showWeb1 first
 * asks the server for its agreement list, then starts GIWAActivity2 with the url listed under the
 * key. Both go through open, which passes url and title as extras and does nothing when the
 * context is null.
 */
package com.xy.callshow.wonderful.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.xy.callshow.wonderful.apiw.ApiRetrofitClientw
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WebHelper {
    interface WebLoadCallBack

    fun showWeb(context: Context?, url: String?, title: String?) =
        open(context, GIWAActivity::class.java, url, title)

    /** Opens the agreement page of key (e.g. "user_agreement") from the server's agreement list. */
    fun showWeb1(context: Context?, key: String, title: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val list = ApiRetrofitClientw(1).service.getAgreementConfig().apiData()
                val url = list?.firstOrNull { it.key == key }?.url
                // A missing list, an unknown key or an empty url opens nothing and shows no
                // message.
                if (!url.isNullOrEmpty()) open(context, GIWAActivity2::class.java, url, title)
            } catch (e: Exception) {
                if (context != null) Toast.makeText(context, "网络连接异常！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun open(context: Context?, cls: Class<out Activity>, url: String?, title: String?) {
        context?.startActivity(Intent(context, cls).putExtra("url", url).putExtra("title", title))
    }
}
