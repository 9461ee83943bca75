/*
 * Application class that, at start-up, publishes the app context and the image folder through its
 * companion object and initialises Bugly.
 */
package com.zh.xmindeasy.global

import android.app.Application
import android.content.Context
import com.tencent.bugly.Bugly
import java.io.File

class XEApp : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // mkdirs does nothing when the folder already exists.
        imageCacheDir = File(filesDir, "images").apply { mkdirs() }
        Bugly.init(this, AppConfig.DATA_BUGLY_ID, false)
    }

    companion object {
        lateinit var context: Context

        /** The app's own folder for pictures, created in onCreate. */
        @JvmStatic
        var imageCacheDir: File? = null
    }
}
