/*
 * Gives view models shared helpers for running coroutine work and reporting its progress through
 * one loadState LiveData. Main-thread launchers set the state directly, while IO-thread launchers
 * must post it. After each reporting launcher finishes, whether it succeeded or failed, judgeAct
 * shows a toast if the device is offline. refreshToken builds on launchQuiet and stores a new
 * session token in MMKV, which isLogin later reads.
 */
package com.zh.xmindeasy.base

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.zh.xmindeasy.R
import com.zh.xmindeasy.bean.LoginResponse
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.global.ConUrl
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.http.LoadState
import com.zh.xmindeasy.http.RetrofitFactory
import com.zh.xmindeasy.utils.GetMacUtil
import com.zh.xmindeasy.utils.MD5Util
import com.zh.xmindeasy.utils.MMKVUtil
import com.zh.xmindeasy.utils.NetUtil
import com.zh.xmindeasy.utils.ToastUtil
import com.zh.xmindeasy.utils.UIhelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseVM : ViewModel() {

    /**
     * Every launcher writes to this one LiveData, so when jobs overlap, whichever writes last sets
     * the state the UI sees.
     */
    val loadState = MutableLiveData<LoadState>()

    fun getCaseKey(id:Long):String{
        // Builds the key by plain concatenation: an id of 42 gives DATA_MIND_ID followed by "42".
        return "${AppConfig.DATA_MIND_ID}$id"
    }
    val certificationName: String = "YOUR_CERTIFICATION_NAME"
    val certificationValue: String = "YOUR_CERTIFICATION_VALUE"
    // 获取加密的Http请求参数
    fun getHttpArg(time: Long): String {
        // The digest covers the time text followed by both certification fields, so a time of 1000
        // hashes "1000" plus the name plus the value.
        val md5: String = MD5Util.encrypBy(time.toString() + certificationName + certificationValue)
        GlobalCode.printLog("md5=$md5")
        return md5
    }

    /**
     * 判断是否连接上网络，没网时提示
     */
    fun judgeAct() {
        if (!NetUtil.isConnected(UIhelper.getContext())) {
            ToastUtil.showToast(
                UIhelper.getContext(),
                UIhelper.getString(R.string.load_failed_no_network)
            )
        }
    }

    /**
     * 检查是否已登录
     */
    fun isLogin(): Boolean {
        val oldToken = MMKVUtil.getStr(AppConfig.DATA_APP_TOKEN)
        // A token that is null or empty both count as logged out.
        if (!TextUtils.isEmpty(oldToken)) {
            return true
        }
        return false
    }

    fun refreshToken() {
        launchQuiet {
            var params: MutableMap<String, String> = LinkedHashMap()
            var macAddr = GetMacUtil.getFormatMac()
            // If the MAC address is null, this throws; launchQuiet catches it, so nothing is
            // stored.
            params["mac"] = (macAddr!!)
            params["loginTime"] = "${System.currentTimeMillis()}"
            params = GlobalCode.encryArgs(params)
            val result: LoginResponse? =
                RetrofitFactory.doPostResponse(ConUrl.url_refresh, params, LoginResponse::class.java)
            // Time, token and user id are stored only when the response parsed, and the in-memory
            // TOKEN is kept in step with the stored one.
            if (result != null) {
                MMKVUtil.addLong(AppConfig.DATA_USED_TIME,System.currentTimeMillis())
                MMKVUtil.addStr(AppConfig.DATA_APP_TOKEN, result.token)
                GlobalCode.TOKEN = result.token
                MMKVUtil.addInteger(AppConfig.DATA_USER_ID, result.user_id)
            }
        }
    }

    /**
     * 在主线程中执行请求，并更新加载状态
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        // viewModelScope runs on the main dispatcher, which is why setting loadState.value
        // directly is allowed here.
        return viewModelScope.launch() {
            GlobalCode.printLog("launch-${Thread.currentThread().name}")
            try {
                loadState.value = LoadState.Loading()
                block()
                loadState.value = LoadState.LoadSuc()
            } catch (e: Exception) {
                GlobalCode.printLog("launce_err:${e.message}")
                loadState.value = LoadState.LoadFail("Err:" + e.message.toString())
            }
            // This runs after both success and failure, because the catch block does not return.
            judgeAct()
        }
    }

    fun <T> execute(block: suspend LiveDataScope<T>.() -> T): LiveData<T> {
        return liveData {
            try {
                loadState.value = LoadState.Loading()
                // If the block throws, nothing is emitted, so observers keep whatever value they
                // had before.
                val data = block()
                emit(data)
                loadState.value = LoadState.LoadSuc()
            } catch (e: Exception) {
                GlobalCode.printLog("execute_err:${e.message}")
                loadState.value = LoadState.LoadFail("" + e.message)
            }
            judgeAct()
        }
    }

    fun launchSub(block: suspend CoroutineScope.() -> Unit): Job {
        // The block runs on IO, so the state must go through postValue; calling setValue off the
        // main thread would throw.
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                loadState.postValue(LoadState.Loading())
                block()
                loadState.postValue(LoadState.LoadSuc())
            } catch (e: Exception) {
                GlobalCode.printLog("launch_err:${e.message}")
                loadState.postValue(LoadState.LoadFail("" + e.message))
            }
            judgeAct()
        }
    }

    fun <T> executeSub(block: suspend LiveDataScope<T>.() -> T): LiveData<T> {
        return liveData {
            // The whole body, including the error handling and judgeAct, runs on IO, so all state
            // changes are posted.
            withContext(Dispatchers.IO) {
                try {
                    loadState.postValue(LoadState.Loading())
                    val data = block()
                    emit(data)
                    loadState.postValue(LoadState.LoadSuc())
                } catch (e: Exception) {
                    GlobalCode.printLog("execute_err:${e.message}")
                    loadState.postValue(LoadState.LoadFail("" + e.message))
                }
                judgeAct()
            }
        }
    }

    fun launchList(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                loadState.postValue(LoadState.Loading())
                block()
                // Both outcomes report LoadRefresh; only the "error-" argument tells a failure
                // apart from a success.
                loadState.postValue(LoadState.LoadRefresh())
            } catch (e: Exception) {
                e.printStackTrace()
                loadState.postValue(LoadState.LoadRefresh("error-"))
            }
            judgeAct()
        }
    }

    /**
     * 最简单的数据请求
     */
    fun launchQuiet(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                // Failures are only printed, and loadState is never touched, so callers get no
                // sign of an error.
                block()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun delayMain(runnable: Runnable?, mills: Long = 2000L) {
        viewModelScope.launch(Dispatchers.Main) {
            // The delay is cancelled along with viewModelScope, so the runnable never runs after
            // the ViewModel is cleared.
            delay(mills)
            runnable?.run()
        }
    }
    fun showLoadingView(mills: Long = 1000L, runnable: Runnable?) {
        viewModelScope.launch(Dispatchers.Main) {
            // postValue makes both state changes asynchronous even though this runs on Main; the
            // runnable fires after the delay, once LoadSuc has been posted.
            loadState.postValue(LoadState.Loading())
            delay(mills)
            loadState.postValue(LoadState.LoadSuc())
            runnable?.run()
        }
    }
}
