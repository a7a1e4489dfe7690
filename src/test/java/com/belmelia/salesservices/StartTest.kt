/*
 * Starts the app from its launcher intent and checks what the main screen shows: the service
 * titles in menu order, the version text, and a toolbar showing only its own title TextView.
 */
package com.belmelia.salesservices

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RobolectricTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsTheFiveServicesAndTheVersion() {
        // Wi-Fi is set up before the activity starts, so the main screen sees a network.
        TestSupport.onWifi()
        val context = TestSupport.context
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
        // Two seconds of looper time let the menu's posted work and animations settle before its
        // rows are read.
        TestSupport.idle(2000)
        val menu = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val titles = (0 until menu.childCount).flatMap { TestSupport.texts(menu.getChildAt(it)) }
        // The menu order is first, second, fifth, third, fourth, not the order the string names
        // suggest.
        assertEquals(listOf(R.string.first_service_name, R.string.second_service_name, R.string.fifth_service_name,
            R.string.third_service_name, R.string.fourth_service_name).map { context.getString(it) }, titles)
        assertTrue(TestSupport.texts(activity).contains("2.1.5"))
        // The toolbar shows its own title and not the action bar's beside it.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // texts() lists every shown text in the toolbar, so a second title from the action bar
        // would add an entry to this one-item list.
        assertEquals(listOf(toolbar.findViewById<TextView>(R.id.tvTitle).text.toString()), TestSupport.texts(toolbar))
    }
}
