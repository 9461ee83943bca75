/*
 * Holds app-wide constants and the session token, with helpers for debug logging, adding signature
 * parameters to requests and formatting times.
 */
package com.zh.xmindeasy.global

import android.util.Log
import com.zh.xmindeasy.BuildConfig
import com.zh.xmindeasy.utils.MD5Util
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object GlobalCode {
    private const val TAG = "XEApp"

    /** Salt of the request signature: sign = md5(time + LOGIN_SALT). */
    const val LOGIN_SALT = "YOUR_LOGIN_SALT"

    /** The signed-in user's token, sent with every request. */
    @JvmField
    var TOKEN: String? = null

    /** Logs msg in debug builds only. */
    @JvmStatic
    fun printLog(msg: String) {
        if (BuildConfig.DEBUG) Log.d(TAG, msg)
    }

    /** A copy of args (or an empty map) plus "time", "token" and "sign". */
    fun encryArgs(args: MutableMap<String, String>?): MutableMap<String, String> {
        // The caller's map is not changed; any time, token or sign keys it has are overwritten.
        val map = LinkedHashMap<String, String>(args ?: emptyMap())
        val time = System.currentTimeMillis().toString()
        map["time"] = time
        map["token"] = TOKEN ?: ""
        // The sign covers only the time, not the other parameters.
        map["sign"] = MD5Util.encrypBy(time + LOGIN_SALT)
        return map
    }

    @JvmStatic
    fun long2DateStr(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
