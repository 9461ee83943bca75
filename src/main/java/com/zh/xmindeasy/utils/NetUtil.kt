/*
 * Reports whether the current default network is connected; with no active network it gives false.
 */
package com.zh.xmindeasy.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {
    /** Whether the active network is connected. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
