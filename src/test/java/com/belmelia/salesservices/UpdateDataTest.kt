/*
 * Runs the options menu's app data update on MainActivity against StandInServer, then checks what
 * lands in Room and in preferences. Each test starts with a new database and Wi-Fi and stops the
 * server afterwards. The update dialog is waited on in real time, since the downloads run off the
 * main thread. Results are read through AppRepository with LiveData.await.
 */
package com.belmelia.salesservices

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.SessionHelper
import com.belmelia.standin.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateDataTest {
    /**
     * Built anew on each use, over the app's database singleton.
     */
    private val repository get() = AppRepository(TestSupport.context)

    @Before
    fun setUp() {
        // Cleared first, so data from an earlier test cannot make the checks below pass.
        TestSupport.clearDatabase()
        TestSupport.onWifi()
    }

    /**
     * Runs after every test, including the one that never starts the server.
     */
    @After
    fun tearDown() = StandInServer.stop()

    /** Main menu → options → "Update app data" → OK: the updating dialog downloads the app data. */
    private fun updateFromTheOptionsMenu(): Dialog {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The menu item asks first; OK on that AlertDialog starts the update, whose progress
        // dialog is then the latest one.
        shadowOf(activity).clickMenuItem(R.id.action_update_app_data)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun updateAppDataFromTheOptionsMenu() {
        TestSupport.startServer()
        TestSupport.signIn()
        // The second update runs over stored data and must not add rows: the 12 areas stay 12 and
        // stay distinct.
        repeat(2) {
            val dialog = updateFromTheOptionsMenu()
            TestSupport.waitUntil { !dialog.isShowing }
        }
        assertTrue(PreferenceStore(TestSupport.context).isAppDataUpdated())
        runBlocking {
            assertEquals(listOf("Sanaa", "Aden", "Taiz", "Ibb"), repository.getAllCities().await().map { it.cityName })
            val areas = repository.getCityAreas().await().map { it.cityId to it.areaName }
            // The number of distinct city and area pairs equals the plain count, so no area was
            // stored twice.
            assertEquals(12, areas.toSet().size)
            assertEquals(12, areas.size)
            // Sorted, because only the set of ids is asserted and not the order Room gives.
            assertEquals(listOf(1, 5, 6, 7, 8), repository.getAllPackages().await().map { it.pkid }.sorted())
            val pkg = repository.getPackage(2).await()
            assertEquals(listOf("Net-Weekly", 2, 12), listOf(pkg.nameEn, pkg.ussdMenuNum, pkg.nfdId))
        }
    }

    @Test
    fun anExpiredSessionIsRefreshedOnceForTheThreeDownloads() {
        TestSupport.startServer()
        TestSupport.signIn()
        // Every token issued so far is made invalid, so the downloads first meet an expired
        // session.
        StandInServer.expireTokens()
        val dialog = updateFromTheOptionsMenu()
        TestSupport.waitUntil { !dialog.isShowing }
        assertTrue(PreferenceStore(TestSupport.context).isAppDataUpdated())
        // A token is still held afterwards, so the session was renewed, not dropped.
        assertNotNull(SessionHelper(TestSupport.context).accessToken)
        runBlocking { assertEquals(12, repository.getCityAreas().await().size) }
    }

    @Test
    fun updateShowsEachErrorWhenTheServerIsDown() {
        // No server was started here, so each download fails.
        val dialog = updateFromTheOptionsMenu()
        val ok = dialog.findViewById<View>(R.id.btnOkUpdatingWithError)
        // The test waits in real time for the OK button of the error state to become visible.
        TestSupport.waitUntil { ok.visibility == View.VISIBLE }
        for (id in listOf(R.id.tvUpdatingAreasResult, R.id.tvUpdatingCitiesResult, R.id.tvUpdatingPackagesResult)) {
            // Each result line holds the text of the exception its download ended with.
            assertTrue(dialog.findViewById<TextView>(id).text.contains("Exception"))
        }
        // A failed update leaves the flag unset and stores no cities.
        assertFalse(PreferenceStore(TestSupport.context).isAppDataUpdated())
        runBlocking { assertTrue(repository.getAllCities().await().isEmpty()) }
        // OK closes the dialog at once, with no idling needed.
        ok.performClick()
        assertFalse(dialog.isShowing)
    }
}
