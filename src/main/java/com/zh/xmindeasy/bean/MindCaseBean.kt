/*
 * Serializable mind record: ids, create and modified times, title, tree, thumb, star flag and
 * fileType.
 */
package com.zh.xmindeasy.bean

import java.io.Serializable

/**
 * firstChar defaults to "A".
 */
data class MindCaseBean(
    var mindId:Long,
    val create_date : Long,
    var modified_date :Long,
    var saveUrl:String?,
    var title : String?,
    val firstChar : String = "A",
    var tree : String?,
    var leafId: Long,
    var thumb : String?,
    var isStar:Boolean,
    var series:String?,
    val fileType:Int
) : Serializable
