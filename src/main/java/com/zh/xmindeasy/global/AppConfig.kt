/*
 * Holds app-wide constants: string keys for locally saved values, where the DATA_NOTE_ID_ and
 * DATA_MIND_ID_ prefixes take an appended suffix, plus numeric result codes and paging defaults.
 */
package com.zh.xmindeasy.global

object AppConfig{

    const val DATA_LAST_VERSION = "DATA_LAST_VERSION"

    const val DATA_BUGLY_ID = "YOUR_BUGLY_APP_ID"
    const val DATA_ASK_POLICY = "DATA_ASK_POLICY"
    const val DATA_ASK_PASS = "DATA_ASK_PASS"

    //本地保存的用户数据
    const val DATA_USER_PHONE = "DATA_USER_PHONE"
    const val DATA_USER_ID = "DATA_USER_ID"
    const val DATA_APP_TOKEN = "DATA_APP_TOKEN"

    //前缀，后面拼接内容
    const val DATA_NOTE_ID = "DATA_NOTE_ID_"
    //mindId
    const val DATA_MIND_ID = "DATA_MIND_ID_"
    const val DATA_MIND_LIST = "DATA_MIND_LIST"
    //历史搜索记录
    const val CODE_HISTORY_KEYWORD = "CODE_HISTORY_KEYWORD"

    const val DATA_DEVICE_MAC = "DATA_DEVICE_MAC"

    const val CODE_CREATE_MIND = 36
    //token失效
    const val CODE_BACK_LOGIN = 113
    //没有权限
    const val CODE_HTTP_ID_PERMISSION = 5005
    //数据错误
    const val CODE_ERR = 36
    const val CODE_SUC = 35

    /**
     * Pages are counted from 0; LOAD_SIZE_IN_PAGE repeats the size 10 of LOAD_SIZE_IN_LIST as a
     * string, so the two must be changed together.
     */
    const val LOAD_START_PAGE = 0
    const val LOAD_SIZE_IN_LIST = 10
    const val LOAD_SIZE_IN_PAGE = "10"

    //保存用户的使用时间
    const val DATA_USED_TIME = "DATA_USED_TIME"
}
