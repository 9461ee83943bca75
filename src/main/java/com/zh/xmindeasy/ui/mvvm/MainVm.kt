/*
 * Keeps the session and the stored mind-map list for the main screen. loginOut and doLogin run in
 * launchSub: logout drops the saved token and posts a request, and a successful login saves the
 * token, user id and a timestamp in MMKV. getAllMind and saveAllMind share the DATA_MIND_LIST key,
 * which holds the whole MindCaseBean list as one Gson JSON array. getAllMind reads that array into
 * allMindCaseObs, while saveAllMind overwrites it or removes one entry from it.
 */
package com.zh.xmindeasy.ui.mvvm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zh.xmindeasy.base.BaseVM
import com.zh.xmindeasy.bean.LoginResponse
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.http.RetrofitFactory
import com.zh.xmindeasy.utils.GetMacUtil
import com.zh.xmindeasy.utils.MMKVUtil

class MainVm : BaseVM() {

    private val allMindCaseObs = MutableLiveData<List<MindCaseBean>>()


    fun loginOut() {
        launchSub {
            // The token is removed before the request, so the local session is gone even if the
            // logout request that follows throws.
            MMKVUtil.remove(AppConfig.DATA_APP_TOKEN)
            val map = GlobalCode.encryArgs(null)

            RetrofitFactory.doPostRequest("http://203.0.113.1:8082/user/logout", map)
        }
    }

    fun doLogin(phone: String, code: String) {
        launchSub {
            // Demo account: nothing to store
            if("10000000000" == phone  && "123456" == code) {
                return@launchSub
            }

            GlobalCode.TOKEN = ""
            val params = mutableMapOf<String, String>()
            params["phone"] = phone
            params["verification_code"] = code
            val mac = GetMacUtil.getFormatMac()

            params["mac"] = mac
            params["loginTime"] = System.currentTimeMillis().toString()
            val map = GlobalCode.encryArgs(params)

            val bean = RetrofitFactory.doPostResponse("http://203.0.113.1:8082/user/login", map, LoginResponse::class.java)
            // On a null response nothing is saved, and TOKEN stays empty because it was cleared
            // above.
            if(bean != null) {
                MMKVUtil.addLong(AppConfig.DATA_USED_TIME, System.currentTimeMillis())

                MMKVUtil.addStr(AppConfig.DATA_APP_TOKEN, bean.access_token)
                GlobalCode.TOKEN = bean.access_token
                MMKVUtil.addInteger(AppConfig.DATA_USER_ID, bean.user_id)
            }
        }
    }

    /**
     * The same LiveData is returned at once and filled later; each call starts another read of the
     * cache.
     */
    fun getAllMind(): MutableLiveData<List<MindCaseBean>> {
        GlobalCode.printLog(">>getAllMind")
        launchSub {
            val allMindCache = MMKVUtil.getStr(AppConfig.DATA_MIND_LIST)
            GlobalCode.printLog("allMindCache=$allMindCache")
            // A missing or empty cache posts an empty list, so observers always receive a list
            // rather than no value.
            if(!TextUtils.isEmpty(allMindCache)) {
                val result = mutableListOf<MindCaseBean>()
                val gson = Gson()
                val allList = gson.fromJson<List<MindCaseBean>>(allMindCache, object : TypeToken<List<MindCaseBean>>() {}.type)
                result.addAll(allList)
                allMindCaseObs.postValue(result)
            } else {
                allMindCaseObs.postValue(mutableListOf())
            }
        }
        return allMindCaseObs
    }

    /**
     * This runs synchronously on the caller's thread, unlike the other methods. mindId only
     * matters for the null or empty case, and it defaults to 0.
     */
    fun saveAllMind(list: MutableList<MindCaseBean>?, mindId: Long = 0) {
        // A null or empty list removes the entry with mindId from the stored list
        if(list == null || list.isEmpty()) {

            val allMind = mutableListOf<MindCaseBean>()
            val gson = Gson()
            // Gson returns null when nothing is stored, so allMind stays empty and an empty array
            // is written back.
            val allList: List<MindCaseBean>? = gson.fromJson<List<MindCaseBean>>(MMKVUtil.getStr(AppConfig.DATA_MIND_LIST), object : TypeToken<List<MindCaseBean>>() {}.type)
            allList?.let { allMind.addAll(it) }

            val iterator: MutableIterator<MindCaseBean> = allMind.iterator()
            while (iterator.hasNext()) {
                val bean: MindCaseBean = iterator.next()
                if (bean.mindId == mindId) {
                    iterator.remove()
                    // The break means only the first match is removed: stored ids [3, 5, 3] with
                    // mindId 3 become [5, 3].
                    break
                }
            }

            val json = Gson().toJson(allMind)
            MMKVUtil.addStr(AppConfig.DATA_MIND_LIST, json)
            return
        }

        // A non-empty list replaces the whole stored list rather than merging with it.
        val json = Gson().toJson(list)
        MMKVUtil.addStr(AppConfig.DATA_MIND_LIST, json)
    }

}
