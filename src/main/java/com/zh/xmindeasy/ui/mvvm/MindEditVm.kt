/*
 * View model for mind-map editing that keeps map data in MMKV key-value storage, hands out note
 * ids and opens the canvas editor for a root node. Flattened node lists are turned into Gson JSON
 * and stored under a key made from the creation date, formatted "yyyyHHdd", followed by the mind
 * id. saveAllNotes and updateNoteDetails write that same key, so the later write replaces the
 * earlier one. The summary list of all maps is kept separately under AppConfig.DATA_MIND_LIST, and
 * work runs through BaseVM's launch, launchQuiet and launchSub helpers.
 */
package com.zh.xmindeasy.ui.mvvm

import android.app.Activity
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zh.xmindeasy.base.BaseVM
import com.zh.xmindeasy.bean.MapCacheBean
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.bean.MindNoteBean
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.global.XEApp
import com.zh.xmindeasy.ui.aty.CanvasAty
import com.zh.xmindeasy.utils.FileUtils
import com.zh.xmindeasy.utils.MMKVUtil
import java.io.File
import kotlinx.coroutines.delay

class MindEditVm : BaseVM() {
    /**
     * Step between consecutive note ids.
     */
    private val idScale = 3

    /**
     * Stores the whole case object under the key getCaseKey builds from its mind id.
     */
    fun update(mindCase: MindCaseBean) {
        launchQuiet {
            MMKVUtil.addObj(getCaseKey(mindCase.mindId), mindCase)
        }
    }

    /**
     * Reads the last id, adds idScale and stores the sum before returning it; with nothing stored
     * the default 1 yields 4, then 7, then 10.
     */
    fun createNewNoteId(): Long {
        var last = MMKVUtil.getLong(AppConfig.DATA_NOTE_ID, 1L)!!
        last += idScale
        MMKVUtil.addLong(AppConfig.DATA_NOTE_ID, last)
        return last
    }

    /**
     * An empty list writes nothing, so the earlier cache stays in place; serialization errors are
     * printed and swallowed.
     */
    fun saveAllNotes(list: List<MapCacheBean>, mindId: Long, createDate: Long) {
        launchQuiet {
            try {
                if (!list.isEmpty()) {
                    val treeCache = Gson().toJson(list,
                        object : TypeToken<List<MapCacheBean>>() {
                        }.type)
                    // For example, a date in 2024 at hour 09 on day 15 with mindId 42 gives
                    // "2024091542"; updateNoteDetails must build the same key.
                    val key = GlobalCode.long2DateStr(createDate, "yyyyHHdd") + mindId
                    MMKVUtil.addStr(key, treeCache)
                    GlobalCode.printLog("treeCache=" + treeCache)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rebuilds the list with the node whose noteId matches swapped for an edited copy, then stores
     * it under the shared key. A grade of -1 keeps the old grade. The old title and image are kept
     * only when both new values are empty; otherwise both new values are used, even if one is
     * empty. msgCount always replaces the old count, and the callback runs only after a non-empty
     * list is written.
     */
    fun updateNoteDetails(
        list: List<MapCacheBean>, mindId: Long, createDate: Long,
        noteId: Long = 0, msgCount: Int, grade: Int,
        nodeImg: String?, nodeTitle: String?, runnable: Runnable?
    ) {
        launch {
            if (!list.isEmpty()) {
                val newList = ArrayList<MapCacheBean?>()
                for (bean in list) {
                    if (bean.value!!.noteId == noteId) {
                        // Builds a new bean instead of editing the old one; the tree links
                        // (parent, parentNote, childNodes) are copied as the same references.
                        val newCase = MapCacheBean()
                        val tmpValue = bean.value
                        var newGrade = grade
                        if (newGrade == -1) newGrade = bean.value!!.grade
                        var tmpTitle = nodeTitle
                        var tmpNodeImg = nodeImg
                        if (TextUtils.isEmpty(nodeImg) && TextUtils.isEmpty(nodeTitle)) {
                            tmpTitle = bean.value!!.title
                            tmpNodeImg = bean.value!!.imgPath
                        }
                        newCase.value = MindNoteBean(
                            tmpTitle, tmpValue!!.clock, msgCount, tmpValue.jump,
                            newGrade, tmpValue.firstChar, tmpNodeImg, tmpValue.noteId, tmpValue.parentNoteId
                        )
                        newCase.parent = bean.parent
                        newCase.floor = bean.floor
                        newCase.deep = bean.deep
                        newCase.leafCount = bean.leafCount
                        newCase.parentNote = bean.parentNote
                        newCase.childNodes = bean.childNodes
                        newList.add(newCase)
                    } else {
                        newList.add(bean)
                    }
                }

                val treeCache = Gson().toJson(newList,
                    object : TypeToken<List<MapCacheBean>>() {
                    }.type)
                val key = GlobalCode.long2DateStr(createDate, "yyyyHHdd") + mindId
                MMKVUtil.addStr(key, treeCache)
                runnable?.run()
            }
        }
    }

    //保存数据
    fun save2AllMind(mindId: Long, tree: String?) {
        // Nothing is written when no list is stored; a list that parses as empty is written back
        // unchanged.
        launchQuiet {
            val strList = MMKVUtil.getStr(AppConfig.DATA_MIND_LIST)
            if (!strList.isNullOrEmpty()) {
                val list: MutableList<MindCaseBean?>? =
                    Gson().fromJson(strList,
                        object : TypeToken<MutableList<MindCaseBean?>?>() {
                        }.type)
                if (!list.isNullOrEmpty()) {
                    var tmpCase: MindCaseBean? = null
                    for (bean in list) {
                        if (bean!!.mindId == mindId) {
                            tmpCase = bean
                            // Stamps the matching case with the current time and the new tree; the
                            // loop below puts that same object back at its index.
                            tmpCase.modified_date = System.currentTimeMillis()
                            tmpCase.tree = tree
                            break
                        }
                    }

                    for (i in list.indices) {
                        if (list[i]!!.mindId == mindId) {
                            list[i] = tmpCase!!
                            break
                        }
                    }
                }
                val json = Gson().toJson(list)
                MMKVUtil.addStr(AppConfig.DATA_MIND_LIST, json)
            }


        }
    }

    /**
     * A non-empty title opens the canvas on white_bg.png with that title; otherwise an existing
     * srcPath image is used, and the white background is the fallback. Errors are printed.
     */
    fun editRootName(aty: Activity, srcPath: String?, noteTitle: String?, noteId: Long) {
        try {
            GlobalCode.printLog("edit_title=$noteTitle $srcPath")
            val dir = XEApp.imageCacheDir?.absolutePath
            if (!TextUtils.isEmpty(noteTitle)) {
                val file = File(dir + File.separator + "white_bg.png")
                CanvasAty.launchAty(aty, noteId, file.absolutePath, noteTitle)
            } else {
                if (!TextUtils.isEmpty(srcPath) && File(srcPath).exists()) {
                    CanvasAty.launchAty(aty, noteId, srcPath, null)
                } else {
                    val file = File(dir + File.separator + "white_bg.png")
                    CanvasAty.launchAty(aty, noteId, file.absolutePath, null)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun copyFile(sourceFile: File, desFile: File) {
        // Returns before launching anything when the source file is missing.
        if (!sourceFile.exists()) {return}
        launchQuiet { FileUtils.copyFile(sourceFile, desFile) }
    }

    fun backOut(run: Runnable?) {
        // Runs the callback after a 100 ms delay.
        launchSub {
            delay(100)
            run?.run()
        }
    }

}
