package com.belmelia.salesservices

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.SessionHelper
import com.belmelia.standin.StandInServer
import kotlinx.coroutines.runBlocking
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

    /** Runs the main looper until the condition holds, while background threads do their work. */
    fun waitUntil(millis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(20)
            idle(20)
        }
    }

    /** Starts the stand-in server empty; tests stop it in their @After. */
    fun startServer() {
        StandInServer.start()
        StandInServer.reset()
    }

    /** A registered sales point with a session, as after registration and login. */
    fun signIn(phone: String = "967710000001", posCode: String = "1001", password: String = "secret1") {
        StandInServer.registerPos(phone, posCode, password)
        PreferenceStore(context).apply { setG("guid-of-this-device"); setGs(phone); setPc(posCode) }
        val response = runBlocking { ApiClient(context).createApiService().login("password", phone, password) }
        SessionHelper(context).saveLogin(response.body()!!)
    }

    /** Empties the app's database, which lives on from one test to the next as a singleton. */
    fun clearDatabase() = com.belmelia.salesservices.data.model.AppDatabase.getDatabase(context).clearAllTables()
}

/** The value a LiveData holds once it is observed, waiting for Room's query to post it. */
fun <T> androidx.lifecycle.LiveData<T>.await(): T {
    val observer = androidx.lifecycle.Observer<T> { }
    observeForever(observer)
    val end = System.currentTimeMillis() + 5000
    try {
        while (value == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            TestSupport.idle(10)
        }
        return value ?: throw AssertionError("no value")
    } finally {
        removeObserver(observer)
    }
}
