/*
 * Tests the package screens under main-menu row 2: selling ticked packages by USSD, and showing
 * one package's details. Setup grants every permission and marks app data as downloaded. It then
 * stores three packages: Net and Social on line type 1, and Data on line type 4 with package type
 * 0. The screens load packages from the database asynchronously, so choose keeps pressing the
 * radios until rows appear.
 */
package com.belmelia.salesservices

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.SEND_SMS
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.belmelia.salesservices.TestSupport.open
import com.belmelia.salesservices.TestSupport.press
import com.belmelia.salesservices.TestSupport.ussdRun
import com.belmelia.salesservices.TestSupport.waitUntil
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.entity.ServicePackage
import com.belmelia.salesservices.network.PreferenceStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PackagesTest {

    // pkid, line type, package type, English name, price, USSD menu number
    private fun pkg(id: Int, line: Int, type: Int, name: String, price: Double, menu: Int) =
        ServicePackage(id, line, type, "باقة $id", name, 1, 0, 1024, 0, 60, 30, price, 0, menu, 0)

    @Before
    fun setUp() {
        TestSupport.clearDatabase()
        TestSupport.onWifi()
        shadowOf(TestSupport.context as Application).grantPermissions(CALL_PHONE, READ_PHONE_STATE, SEND_SMS, CAMERA)
        // This flag keeps MainActivity from starting the data download on launch.
        PreferenceStore(TestSupport.context).setAppDataUpdated(true)
        runBlocking {
            AppRepository(TestSupport.context).updatePackages(listOf(pkg(1, 1, 1, "Net", 100.0, 3),
                pkg(2, 1, 2, "Social", 50.0, 5), pkg(3, 4, 0, "Data", 200.0, 7)))
        }
    }

    /** Picks the line and package type, waiting for the packages to come from the database; the rows listed. */
    private fun Activity.choose(list: Int, vararg radios: Int): List<TextView> {
        val rows = findViewById<LinearLayout>(list)
        // Pressing repeats inside the wait because the rows fill in only after the database read.
        // The first non-empty list ends the wait.
        waitUntil { radios.forEach { press(it) }; rows.childCount > 0 }
        return (0 until rows.childCount).map { rows.getChildAt(it) as TextView }
    }

    @Test
    fun sellsTheTickedPackagesOneCodeEach() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first entry of the screen opened by main-menu row 2 is the sell screen.
        val sell = open(open(main, R.id.recycler_view, 2), R.id.rvEvoucher, 0)
        sell.press(R.id.btnSell)
        // Selling with nothing ticked only shows a toast.
        assertEquals("إختر الباقة أولاً", ShadowToast.getTextOfLatestToast())

        val list = R.id.checkboxPackageListLinearLayout
        sell.choose(list, R.id.radio_prepaid, R.id.radio_pack_type_internet).single().performClick()
        // Worked numbers: Net costs 100 units, and the price line shows 105, which is 1.05 times
        // the units.
        assertEquals(listOf("100.00 وحدة", "105.00 ريال"), listOf(R.id.tvTotalUnits, R.id.tvTotalPrice).map { sell.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("* Social"), sell.choose(list, R.id.radio_pack_type_social).map { it.text.toString() })
        // Switching the type away and back keeps Net ticked, so ticks survive radio changes.
        val net = sell.choose(list, R.id.radio_pack_type_internet).single() as CheckBox
        assertEquals("* Net" to true, net.text.toString() to net.isChecked)
        // The sabanet line lists only Data, which is ticked as well. That makes the total 100 +
        // 200 = 300 units and 315 to pay.
        sell.choose(list, R.id.radio_sabanet).single().performClick()

        sell.findViewById<EditText>(R.id.etGsm).setText("711234567")
        sell.findViewById<EditText>(R.id.etPassword).setText("1234")
        sell.press(R.id.btnSell)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.findViewById<TextView>(android.R.id.message)!!.text.contains("300.00 وحدة\nإجمالي المبلغ = 315.00 ريال"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // Each ticked package dials one code made of line type, package type, USSD menu number,
        // the number and the password. Data has package type 0, and that field is left out. %23 is
        // the URI-encoded #.
        assertEquals(listOf("tel:*171*1*1*3*711234567*1234%23", "tel:*171*4*7*711234567*1234%23"), ussdRun(sell))
        // No log line may contain the number and the password together.
        assertTrue("the operation password stays out of the log", ShadowLog.getLogs().none { "711234567*1234" in it.msg })
    }

    @Test
    fun packagesInfoListsTheStoredPackagesAndShowsOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Entry 3 of the same screen is the packages info screen.
        val info = open(open(main, R.id.recycler_view, 2), R.id.rvEvoucher, 3)
        val rows = info.choose(R.id.packagesListLinearLayout_info, R.id.radio_prepaid_info, R.id.radio_pack_type_social_info)
        assertEquals(listOf("* Social"), rows.map { it.text.toString() })
        rows.single().performClick()
        TestSupport.idle()
        val dialog = (info as AppCompatActivity).supportFragmentManager.findFragmentByTag("package_info_dialog_fragment") as DialogFragment
        // Returns a field's text only while the field is visible, otherwise null, so hidden fields
        // compare as null.
        val shown = { id: Int -> dialog.requireView().findViewById<TextView>(id).takeIf { it.isShown }?.text?.toString() }
        // The dialog fills in after it opens, so the test waits for the name first.
        assertTrue(waitUntil { shown(R.id.tvPackageInfoName) == "Social" })
        // The SMS field is expected to be hidden, and the price shows as the raw double 50.0.
        assertEquals(listOf("1024", null, "60", "30", "50.0"),
            listOf(R.id.tvMB_value, R.id.tvSms_value, R.id.tvMin_value, R.id.tvDays_text, R.id.tvPrice_text).map(shown))
    }
}
