/*
 * Immutable login result with access_token, user_id and token fields.
 */
package com.zh.xmindeasy.bean

data class LoginResponse(
    val access_token:String,
    val user_id:Int,
    val token: String
)
