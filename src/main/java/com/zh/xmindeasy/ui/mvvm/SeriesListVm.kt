package com.zh.xmindeasy.ui.mvvm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zh.xmindeasy.base.BaseVM
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.utils.MMKVUtil

/**
 * Exposes only the starred entries of the mind list that is stored under DATA_MIND_LIST.
 */
class SeriesListVm : BaseVM() {
    private val allLikeCaseObs = MutableLiveData<List<MindCaseBean>>()


    /**
     * 获取本地保存的已收藏思维导图
     */
    fun getLikeByLocal(): MutableLiveData<List<MindCaseBean>> {
        launchQuiet {
            val local = MMKVUtil.getStr(AppConfig.DATA_MIND_LIST)
            GlobalCode.printLog("local=$local")
            val list = ArrayList<MindCaseBean>()
            if (!TextUtils.isEmpty(local)) {
                val stored: List<MindCaseBean>? = Gson().fromJson(local, object : TypeToken<List<MindCaseBean>>() {}.type)
                stored.let { list.addAll(it!!) }
            }
            // Drops every entry whose isStar is false, so observers receive only starred items.
            list.iterator().let {
                while (it.hasNext()) {
                    val bean = it.next()
                    if (!bean.isStar) {
                        it.remove()
                    }
                }
            }


            // postValue can be called from any thread, unlike setValue.
            allLikeCaseObs.postValue(list)
        }
        // The filtered list arrives through this LiveData, not as a direct return value.
        return allLikeCaseObs
    }

    /**
     * Rewrites the whole stored list: it replaces the entry with the same mindId, or removes it
     * when isDelete is true. An item whose mindId is not stored changes nothing.
     */
    fun saveAllMind(item: MindCaseBean, isDelete: Boolean = false) {
        val list = ArrayList<MindCaseBean>()
        val stored: List<MindCaseBean>? = Gson().fromJson(MMKVUtil.getStr(AppConfig.DATA_MIND_LIST), object : TypeToken<List<MindCaseBean>>() {}.type)
        stored?.let { list.addAll(it) }
        var index = -1
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            index++
            GlobalCode.printLog("index=" + index)
            val next = iterator.next()
            // Only the first entry with a matching mindId is touched, because the loop breaks
            // there.
            if (next.mindId == item.mindId) {
                if (isDelete) {
                    iterator.remove()
                }
                break
            }
        }
        // At this point index is the position of that first match, or of the last entry when none
        // matched, so the entry there is replaced only when its mindId matches.
        if (!isDelete && list.getOrNull(index)?.mindId == item.mindId) {
            list[index] = item
        }
        MMKVUtil.addStr(AppConfig.DATA_MIND_LIST, Gson().toJson(list))
    }


}
