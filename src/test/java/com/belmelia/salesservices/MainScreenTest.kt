/*
 * Covers MainActivity from launch: the first-start permission request and its detour to settings,
 * and the app-data download from the server started through TestSupport. It also covers the menu
 * rows that open each service, the remote version gate and the options menu. Each test begins with
 * an emptied database on Wi-Fi, and the server is stopped after every test. Remote values are
 * injected by writing straight into FirebaseRemoteConfig's private values map. Localized
 * expectations are read from a configuration context for the chosen locale.
 */
package com.belmelia.salesservices

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.SEND_SMS
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.TestSupport.context
import com.belmelia.salesservices.TestSupport.started
import com.belmelia.salesservices.TestSupport.tap
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.standin.StandInServer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app get() = context as Application
    /**
     * The four permissions that the main screen requests together on first start.
     */
    private val all = arrayOf(CALL_PHONE, READ_PHONE_STATE, SEND_SMS, CAMERA)

    @Before
    fun setUp() {
        TestSupport.clearDatabase()
        TestSupport.onWifi()
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Clicks a button of the latest dialog, then lets queued work run so its effect can be seen.
     */
    private fun pressInDialog(which: Int) = latestDialog().getButton(which).performClick().also { TestSupport.idle() }

    /**
     * Collects the text of every row currently attached to the menu list, in row order.
     */
    private fun titles(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recycler_view)
        .let { rv -> (0 until rv.childCount).flatMap { TestSupport.texts(rv.getChildAt(it)) } }

    /**
     * Resolves the string ids under the given language by copying the current configuration with a
     * new locale. The app's own configuration is left untouched.
     */
    private fun strings(language: String, vararg ids: Int) = context.createConfigurationContext(
        Configuration(context.resources.configuration).apply { setLocale(Locale(language)) }).let { c -> ids.map { c.getString(it) } }

    @Test
    fun firstStartAsksThePermissionsThenDownloadsAndTheMenuOpensTheServices() {
        TestSupport.startServer()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = shadowOf(main).lastRequestedPermission
        // All four permissions are asked for in a single request.
        assertEquals(all.toSet(), asked.requestedPermissions.toSet())

        // Refused: the dialog sends the user to the app's settings.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(4) { PackageManager.PERMISSION_DENIED })
        // After a refusal, the positive button must open this app's details page in system
        // settings.
        pressInDialog(DialogInterface.BUTTON_POSITIVE)
        val settings = started().last()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:${context.packageName}", settings.action to settings.data.toString())

        shadowOf(app).grantPermissions(*all)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(4) { PackageManager.PERMISSION_GRANTED })
        // A new device: neither registered nor logged in.
        TestSupport.waitUntil { PreferenceStore(context).isAppDataUpdated() }
        // The downloaded data fills the cities table with four entries.
        assertEquals(4, runBlocking { AppRepository(context).getAllCities().await().size })

        // The rows have sprung into place and each opens its service.
        val rows = main.findViewById<RecyclerView>(R.id.recycler_view)
        // translationY back at 0 on the first five rows shows that their entry animation has
        // finished.
        assertEquals(List(5) { 0f }, (0 until 5).map { rows.getChildAt(it).translationY })
        // Row positions map to screens in this order.
        val screens = listOf(EvoucherActivity::class, SimSalesActivity::class, SabaPackagesActivity::class, TransferActivity::class, InfoActivity::class)
        screens.forEachIndexed { row, screen ->
            tap(main, R.id.recycler_view, row)
            assertEquals(screen.java.name, started().last().component!!.className)
        }
    }

    @Test
    fun versionGateForcesOrOffersTheUpdateAndKeepsTheTax() {
        shadowOf(app).grantPermissions(*all)
        PreferenceStore(context).setAppDataUpdated(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        // Makes the store link resolvable, so the update button has an activity to start.
        shadowOf(context.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        // Reflection gives write access to the values map. Each case below sets version_parameters
        // before a new MainActivity reads it.
        val remote = FirebaseRemoteConfig::class.java.getDeclaredField("values").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") val values = remote.get(FirebaseRemoteConfig.getInstance()) as HashMap<String, String>

        // Together, the three cases imply an installed version code of 78: a minimum of 79 forces
        // the update, a latest of 79 offers it, and a latest of 78 shows nothing.
        values["version_parameters"] = """{"tax_value": 1.5, "min_version_code": 79, "latest_version_code": 80}"""
        val forced = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tax value is saved even when the update is forced.
        assertEquals("1.5", PreferenceStore(context).getString("tax_value"))
        // A forced update's dialog cannot be dismissed and has no negative button. Its positive
        // button opens the store and finishes the activity.
        assertFalse(shadowOf(latestDialog()).isCancelable)
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        pressInDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(store.data, started().last().data)
        assertTrue(forced.isFinishing)

        values["version_parameters"] = """{"tax_value": 1.05, "min_version_code": 70, "latest_version_code": 79}"""
        val offered = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(context.getString(R.string.dialog_update_available_message_optional),
            latestDialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // Declining the optional update closes the dialog and leaves the activity running.
        pressInDialog(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(latestDialog().isShowing || offered.isFinishing)

        values["version_parameters"] = """{"tax_value": 1.05, "min_version_code": 70, "latest_version_code": 78}"""
        // Counting shown dialogs before and after the launch proves that no update dialog appears
        // at all.
        val dialogs = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun optionsMenuAboutShareLanguageAndDataUpdate() {
        shadowOf(app).grantPermissions(*all)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        // Nothing to ask and no data yet: the download starts at once.
        (main.supportFragmentManager.findFragmentByTag("Updating_Fragment") as DialogFragment).dismiss()
        shadowOf(main).clickMenuItem(R.id.action_about)
        // The toast appends the version name to the about text.
        assertEquals(main.getString(R.string.info_about).trimEnd() + " 2.1.5", ShadowToast.getTextOfLatestToast())
        shadowOf(main).clickMenuItem(R.id.action_share)
        val share = started().last()
        // The share text is the share message followed by the package name.
        assertEquals(Intent.ACTION_SEND to main.getString(R.string.text_msg_share) + context.packageName,
            share.action to share.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(main).clickMenuItem(R.id.action_update_app_data)
        // Confirming the data update brings the download dialog back.
        pressInDialog(DialogInterface.BUTTON_POSITIVE)
        assertNotNull(main.supportFragmentManager.findFragmentByTag("Updating_Fragment"))

        // Expected menu titles in row order, which does not follow the numbering of the string
        // names.
        val services = intArrayOf(R.string.first_service_name, R.string.second_service_name, R.string.fifth_service_name,
            R.string.third_service_name, R.string.fourth_service_name)
        for ((item, language) in listOf(R.id.action_ar_language to "ar", R.id.action_en_language to "en")) {
            val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
            // Before each switch, item 0 is visible only on the Arabic pass and item 1 only on the
            // English pass.
            assertEquals(listOf(language == "ar", language == "en"), listOf(menu.getItem(0).isVisible, menu.getItem(1).isVisible))
            shadowOf(main).clickMenuItem(item)
            // After the switch, idling lets the screen rebuild, and main is then fetched again
            // from the controller before its titles are read.
            TestSupport.idle(3000)
            main = controller.get()
            assertEquals(strings(language, *services), titles(main))
        }
    }
}
