/*
 * Suspends while RetrofitFactory.doGetRequest fetches url, returning its string result.
 */
package com.zh.xmindeasy.http

suspend fun RetrofitFactory.doHttpGet(url: String): String {
    return RetrofitFactory.doGetRequest(url)
}
