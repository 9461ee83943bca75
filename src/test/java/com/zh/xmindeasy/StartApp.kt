package com.zh.xmindeasy

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start: runs the launcher activity from the manifest under Robolectric (the host), with the API
 * server stand-in on 127.0.0.1, lets the splash run its course (agreeing to the privacy dialog as a
 * first-time user does), says which screen it reached and writes a PNG of each screen to target/screens.
 * Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val dir = File("target/screens").apply { mkdirs() }

    private fun png(name: String, view: View) {
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        File(dir, "$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${File(dir, "$name.png").absolutePath}")
    }

    @Test
    fun start() {
        TestSupport.pointAtServer()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        TestSupport.advance(2500)
        png(activity.javaClass.simpleName, activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            png("${activity.javaClass.simpleName}-dialog", dialog.window!!.decorView)
            dialog.findViewById<TextView>(R.id.tv_done).performClick()
        }
        while (true) {
            TestSupport.advance(3500)
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(
                Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            TestSupport.advance(1000)
            png(activity.javaClass.simpleName, activity.window.decorView)
        }
        println("reached ${activity.javaClass.simpleName}")
    }
}
