/*
 * Immutable value holding des, index and tag; tag defaults to "C".
 */
package com.zh.xmindeasy.bean

data class DialogMenuBean(
    val des: String,
    val index: Int,
    val tag: String = "C"
)
