/*
 * Sends GET and form POST requests to absolute URLs through one lazily built Retrofit client and
 * returns the reply body as text. Every request passes through an interceptor that reads host at
 * call time, so setting host redirects all later calls, even after the client exists.
 * doPostResponse builds on doPostRequest. A failed post and an unparsable reply both come back as
 * null, with a log line naming the URL. doGetRequest lets the failure reach its caller.
 */
package com.zh.xmindeasy.http

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zh.xmindeasy.global.GlobalCode
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/** Plain calls on absolute URLs; replies are read as text. */
internal interface HttpApi {
    @GET
    suspend fun get(@Url url: String): ResponseBody

    @FormUrlEncoded
    @POST
    suspend fun post(@Url url: String, @FieldMap map: Map<String, String>): ResponseBody
}

object RetrofitFactory {
    /**
     * When set (e.g. "http://127.0.0.1:5678"), replaces scheme, host and port of every request URL.
     * The callers name fixed addresses that no run or test may call, so runs and tests set this
     * (initially from the system property "api.host").
     */
    @JvmStatic
    var host: String? = System.getProperty("api.host")

    private val api: HttpApi by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // toHttpUrlOrNull gives null for host text that OkHttp can't parse, and the
                // request then goes out unchanged.
                val base = host?.toHttpUrlOrNull()
                if (base == null) {
                    chain.proceed(request)
                } else {
                    val url = request.url.newBuilder()
                        .scheme(base.scheme).host(base.host).port(base.port).build()
                    chain.proceed(request.newBuilder().url(url).build())
                }
            }
            .build()
        // Retrofit needs a base URL to build. An absolute @Url replaces it, so it only matters for
        // a relative URL.
        Retrofit.Builder().baseUrl("http://localhost/").client(client).build()
            .create(HttpApi::class.java)
    }

    /** The body text of a GET; throws when the call fails. */
    suspend fun doGetRequest(url: String): String = api.get(url).string()

    /** Posts map as a form; the body text, or null when the call fails. */
    suspend fun doPostRequest(url: String, map: MutableMap<String, String>): String? = try {
        api.post(url, map).string()
    } catch (e: Exception) {
        GlobalCode.printLog("post_err:$url ${e.message}")
        null
    }

    /** Posts map as a form and returns the data of the BaseResp<T> reply, or null. */
    suspend fun <T> doPostResponse(url: String, map: MutableMap<String, String>, clazz: Class<T>): T? {
        val text = doPostRequest(url, map) ?: return null
        return try {
            // Builds the type BaseResp<clazz>, so Gson parses the generic part as clazz rather
            // than as a map.
            val type = TypeToken.getParameterized(BaseResp::class.java, clazz).type
            // Gson returns null for empty text, hence the nullable result.
            val resp: BaseResp<T>? = Gson().fromJson(text, type)
            resp?.dataConvert()
        } catch (e: Exception) {
            GlobalCode.printLog("parse_err:$url ${e.message}")
            null
        }
    }
}
