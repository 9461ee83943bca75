/*
 * Shows a short custom toast with the given text, reusing one cached Toast held by this object
 * across calls. Each call hands its work to the main dispatcher. The first call inflates
 * layout_toast, puts the text in tv_des and places the toast across the screen's width. Later
 * calls only swap the text in that same view before showing it again.
 */
package com.zh.xmindeasy.utils

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zh.xmindeasy.R
import com.zh.xmindeasy.global.XEApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ToastUtil {
    /**
     * Created on the first shown toast and reused afterwards; every access happens inside a
     * Main-dispatched coroutine.
     */
    private var mToast: Toast? = null
    /**
     * 显示toast 尽量不要频繁多次调用
     */
    @JvmStatic
    fun showToast(context: Context, txt: String) {
        //判断字符串是否为空
        if (TextUtils.isEmpty(txt)) {
            // Empty text returns before any coroutine starts, so nothing is shown and the cached
            // toast keeps its old text.
            return
        }
        try {
            // showToast returns at once; the block runs later on the main thread, so callers on
            // any thread can use it.
            GlobalScope.launch(Dispatchers.Main) {
                if (mToast == null) {
                    if (Looper.myLooper() == null) {
                        Looper.prepare()
                    }
                    // The cached toast holds the application context, so it keeps no screen alive.
                    mToast = Toast(context.applicationContext)
                    val layout = View.inflate(
                        context.applicationContext,
                        R.layout.layout_toast, null
                    )
                    //toast的消息文本
                    val tvDes = layout.findViewById<TextView>(R.id.tv_des)
                    tvDes.text = txt
                    mToast!!.setView(layout)
                    //设置toast的显示位置
                    mToast!!.setGravity(Gravity.FILL_HORIZONTAL, 0, 0)
                } else {
                    //如果toast已经显示，就设置toast文本消息为最后一次的显示的
                    val view = mToast!!.getView()
                    val tv = view?.findViewById<TextView>(R.id.tv_des)
                    // Rapid calls reuse one toast and update its text, so the string passed last
                    // is the one displayed.
                    tv!!.text = txt
                }
                //toast的显示时间
                mToast!!.setDuration(Toast.LENGTH_SHORT)
                mToast!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun showToast(txt: String) {
        // Uses the application-wide context from XEApp, so callers need no Activity.
        showToast(XEApp.context, txt)
    }
}
