package com.zh.xmindeasy

import android.os.Looper
import apistub.ApiServer
import com.zh.xmindeasy.http.RetrofitFactory
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** Shared by the tests: the API server stand-in on loopback, and waiting for the app's background work. */
object TestSupport {
    private val out = ByteArrayOutputStream()
    private val server: ApiServer by lazy {
        val console = System.out
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) { console.write(b); synchronized(out) { out.write(b) } }
        }, true))
        ApiServer(0).apply { start() }
    }

    /** Starts the stand-in server (once) and points every request of the app at it. */
    fun pointAtServer() {
        RetrofitFactory.host = "http://127.0.0.1:${server.port}"
    }

    /** The last SMS code the server sent to phone (it logs it, as the SMS gateway would send it). */
    fun smsCode(phone: String): String? = synchronized(out) {
        Regex("sms code for $phone: (\\d+)").findAll(out.toString()).lastOrNull()?.groupValues?.get(1)
    }

    /** Runs the main looper until cond holds (background coroutines run on real threads). */
    fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
