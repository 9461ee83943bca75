/*
 * Response envelope pairing a status code (default -1) and message with a payload.
 */
package com.zh.xmindeasy.http

data class BaseResp<T>(
    var code :Int = -1,
    var msg :String = "",
    var data :T,


    )
