/*
 * Opens the launcher activity as a manual check and records what it shows. NATIVE graphics mode
 * makes the decor view draw real pixels. The bitmap is filled with white first, so transparent
 * areas come out white in the PNG.
 */
package com.belmelia.salesservices

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.belmelia.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android does (README: "Start the app"): POSApplication, then the launcher
 * activity resolved from the manifest, on a device on Wi-Fi, with the stand-in server running. Saves
 * target/screen.png and prints the texts on screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        TestSupport.onWifi()
        StandInServer.start()
        val context = TestSupport.context
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The class comes from the package manager's launch intent, so the check follows whatever
        // the manifest names as launcher.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Idles so the start-up work has run before the screen is drawn.
        TestSupport.idle(3000)
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        screen.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${png.absolutePath}")
        TestSupport.texts(activity).forEach { println(it) }
    }
}
