package com.belmelia.salesservices

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Shared steps of the tests: the device's network, the main looper and the screen's texts. */
object TestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Sets the device up as on Wi-Fi, so DeviceUtils.getNetworkType sees a network. */
    fun onWifi() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper for a while, so posted work and animations take place. */
    fun idle(millis: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The texts of the shown TextViews under a view, in drawing order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** Runs the main looper in real time until done() holds (work of background threads), at most timeout ms. */
    fun waitUntil(timeout: Long = 30000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeout
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            idle(50)
            Thread.sleep(20)
        }
        return true
    }

    /** The intents started since the last call, oldest first. */
    fun started(): List<Intent> = generateSequence { shadowOf(context as Application).nextStartedActivity }.toList().reversed()

    /** The USSD codes dialled (ACTION_CALL) since the last call of started(). */
    fun dialled(): List<String> = started().filter { it.action == Intent.ACTION_CALL }.map { it.data.toString() }

    /** Taps row [row] of the list [list] and starts the screen it asks for, as Android would. */
    fun open(from: Activity, list: Int, row: Int): Activity {
        tap(from, list, row)
        val intent = started().last()
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    fun Activity.press(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** Waits for UssdDialogFragment to dial its codes and close on success; the codes dialled. */
    fun ussdRun(activity: Activity): List<String> {
        val codes = ArrayList<String>()
        val fragments = (activity as AppCompatActivity).supportFragmentManager
        waitUntil { codes += dialled(); fragments.findFragmentByTag("fragment_execute_ussd_dialog") == null }
        return codes
    }

    fun tap(from: Activity, list: Int, row: Int) {
        idle()
        from.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }
}
