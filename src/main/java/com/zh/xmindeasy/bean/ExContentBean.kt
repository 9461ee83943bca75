package com.zh.xmindeasy.bean

import java.io.Serializable

/**
 *
 * 备注类
 */
data class ExContentBean(var noteId: String?,
                         var content: String?,
                         var date: String?,
                         var imgUrl: String?,
                         var saveUrl: String?,
                         var fileType: Int
) : Serializable
