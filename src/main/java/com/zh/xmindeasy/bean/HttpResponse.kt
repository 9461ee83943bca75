/*
 * Immutable response carrying a status code, data string and message.
 */
package com.zh.xmindeasy.bean

data class HttpResponse(
        val code: Int,
        val data: String,
        val message: String
)
