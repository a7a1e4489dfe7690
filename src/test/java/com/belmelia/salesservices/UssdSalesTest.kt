/*
 * Walks the USSD screens of the e-voucher, transfer and packages menus and checks the codes they
 * dial as tel: URIs, where %23 is the encoded '#'. Screens are opened with TestSupport.open from a
 * row of the list before them, and fields are typed. Dialled codes are drained from the
 * application's started intents after each step, so each assertion lists only new ones. Multi-code
 * sales run through UssdDialogFragment and are read with ussdRun. Form checks and permission
 * requests must stop a dial before any code is started.
 */
package com.belmelia.salesservices

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.SEND_SMS
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.TestSupport.dialled
import com.belmelia.salesservices.TestSupport.open
import com.belmelia.salesservices.TestSupport.press
import com.belmelia.salesservices.TestSupport.tap
import com.belmelia.salesservices.TestSupport.ussdRun
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UssdSalesTest {

    @Before
    fun setUp() {
        TestSupport.onWifi()
        // All four permissions are granted up front, so no screen stops to ask unless a test
        // denies one.
        shadowOf(TestSupport.context as Application).grantPermissions(CALL_PHONE, READ_PHONE_STATE, SEND_SMS, CAMERA)
    }

    /**
     * A fresh main screen; idle() lets its posted work run before a row is tapped.
     */
    private fun main(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { TestSupport.idle() }

    /**
     * Sets each field in the order given; an id the screen lacks throws on setText.
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /** Presses OK on the confirmation dialog shown last. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so that the work OK starts, such as a dial or a field error, is done before the
        // test checks it.
        TestSupport.idle()
    }

    /** Picks a contact with this number through the screen's contact button. */
    private fun Activity.pickContact(number: String) {
        // The press starts the contact pick, which receiveResult answers below.
        press(R.id.ib_contact_picker)
        val picked = Uri.parse("content://com.android.contacts/data/1")
        // The cursor reports a first row and gives number for any column, so the screen reads this
        // number whatever projection it asks for.
        shadowOf(contentResolver).setCursor(picked, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = 0
            override fun getString(columnIndex: Int) = number
            override fun close() {}
        })
        // started().last() is the pick intent the press started; draining the queue here also
        // keeps it out of dialled().
        shadowOf(this).receiveResult(TestSupport.started().last(), Activity.RESULT_OK, Intent().setData(picked))
    }

    private fun messageShown() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun evoucherDealerAndPosMenus() {
        // Main row 0 opens the e-voucher menu, and its row 0 opens the dealer screen.
        val evoucher = open(main(), R.id.recycler_view, 0)
        val dealer = open(evoucher, R.id.rvEvoucher, 0)
        assertEquals(DealerEvoucherActivity::class.java, dealer.javaClass)
        tap(dealer, R.id.rvDealerEvoucher, 0)
        // Row 0 dials at once, with no form or confirmation.
        assertEquals(listOf("tel:*160*1%23"), dialled())

        val transfer = open(dealer, R.id.rvDealerEvoucher, 1)
        transfer.type(R.id.etGsm to "712345678", R.id.etUnits to "50", R.id.etPassword to "1234")
        transfer.press(R.id.btnTransfer)
        confirm()
        // Dealer transfer code: *123, password, GSM, units.
        assertEquals(listOf("tel:*123*1234*712345678*50%23"), dialled())

        val change = open(dealer, R.id.rvDealerEvoucher, 2)
        change.type(R.id.etOldPassword to "1111", R.id.etNewPassword to "2222", R.id.etConfirmPassword to "2222")
        change.press(R.id.btnChangePassword)
        // The change code carries old, new and confirmed password, in that order, with no
        // confirmation.
        assertEquals(listOf("tel:*160*4*1111*2222*2222%23"), dialled())

        val pos = open(evoucher, R.id.rvEvoucher, 1)
        val rows = pos.findViewById<RecyclerView>(R.id.rvDealerEvoucher)
        // The POS menu shows seven rows, read from its laid-out children.
        assertEquals(listOf(R.string.item_current_balance, R.string.item_sell_scratch, R.string.item_sell_units,
            R.string.item_evoucher_billpay, R.string.item_change_password, R.string.item_evoucher_report,
            R.string.check_current_balance_title).map { pos.getString(it) },
            (0 until rows.childCount).flatMap { TestSupport.texts(rows.getChildAt(it)) })
        tap(pos, R.id.rvDealerEvoucher, 0)
        tap(pos, R.id.rvDealerEvoucher, 5)
        // Rows 0 and 5 dial at once, and both codes are drained together.
        assertEquals(listOf("tel:*160*1%23", "tel:*160*5%23"), dialled())
    }

    @Test
    fun posSellsScratchCardsUnitsAndBills() {
        // Main row 0, then e-voucher row 1, opens the POS menu.
        val pos = open(open(main(), R.id.recycler_view, 0), R.id.rvEvoucher, 1)
        val scratch = open(pos, R.id.rvDealerEvoucher, 1)
        scratch.type(R.id.etGsmCode_SellScratch to "967712345678", R.id.etPassword to "1234")
        // Pressing two classes makes one sale per class, and the dialog shows their sum: 100 + 200
        // = 300 units.
        scratch.press(R.id.class1)
        scratch.press(R.id.class2)
        scratch.press(R.id.btnSell)
        assertTrue(messageShown().contains("300.00 وحدة\nإجمالي المبلغ = 315.00 ريال"))
        confirm()
        // ussdRun collects one code per class, 100 then 200, each made of *160*2, units, customer
        // GSM, password.
        assertEquals(listOf("tel:*160*2*100*967712345678*1234%23", "tel:*160*2*200*967712345678*1234%23"), ussdRun(scratch))

        // The remote config values are replaced through their private "values" map, so the units
        // screen builds a checkbox per key, tagged "EvoTypeTag" plus the key.
        val remote = FirebaseRemoteConfig::class.java.getDeclaredField("values").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") (remote.get(FirebaseRemoteConfig.getInstance()) as HashMap<String, String>)["evo_type_parameters"] =
            """{"EvoType1": 100, "EvoType2": 12.5}"""
        val units = open(pos, R.id.rvDealerEvoucher, 2)
        units.type(R.id.etGsmCode_SellUnits to "712345678", R.id.etPassword to "1234")
        for (unit in listOf("EvoType1", "EvoType2"))
            // Clicks the checkboxes of both unit types by their tags.
            units.findViewById<View>(R.id.checkboxUnitListLinearLayout).findViewWithTag<View>("EvoTypeTag$unit").performClick()
        // The gift box adds a second number, which the codes carry after the customer's.
        units.press(R.id.checkBox_Gift)
        units.type(R.id.etGsmCode_SellUnits_Gift to "712345679")
        units.press(R.id.btnSell)
        // The total is 100 + 12.5 = 112.50 units, the two values from the JSON.
        assertTrue(messageShown().contains("إجمالي الوحدات = 112.50 وحدة"))
        confirm()
        // One code per unit type, each with its value as given, so 12.5 stays unrounded.
        assertEquals(listOf("tel:*160*4*100*712345678*712345679*1234%23", "tel:*160*4*12.5*712345678*712345679*1234%23"), ussdRun(units))

        val bill = open(pos, R.id.rvDealerEvoucher, 3)
        // The contact's "+967 71-234-5678" reaches the form as 967712345678, with '+', spaces and
        // dashes removed.
        bill.pickContact("+967 71-234-5678")
        bill.type(R.id.etUnits to "50", R.id.etPassword to "1234")
        bill.press(R.id.btnPay)
        assertTrue(messageShown().contains("967712345678"))
        confirm()
        // Bill code: *160*6, units, number, password.
        assertEquals(listOf("tel:*160*6*50*967712345678*1234%23"), ussdRun(bill))
    }

    @Test
    fun changePasswordAndCheckBalance() {
        val pos = open(open(main(), R.id.recycler_view, 0), R.id.rvEvoucher, 1)
        val change = open(pos, R.id.rvDealerEvoucher, 4)
        change.type(R.id.etOldPassword to "1111", R.id.etNewPassword to "2222", R.id.etConfirmPassword to "2222")
        // The POS change code starts with *160*3 where the dealer's has *160*4, and it too dials
        // without a confirmation.
        change.press(R.id.btnChangePassword)
        assertEquals(listOf("tel:*160*3*1111*2222*2222%23"), dialled())

        val balance = open(pos, R.id.rvDealerEvoucher, 6)
        assertEquals(CheckCurrentBalanceActivity::class.java, balance.javaClass)
        balance.type(R.id.etPassword to "1234")
        balance.press(R.id.btnCheck)
        // The default choice dials *160*31; after the remaining-balance radio button it is
        // *160*32.
        assertEquals(listOf("tel:*160*31*1234%23"), ussdRun(balance))
        balance.press(R.id.radio_remaining_balance)
        balance.press(R.id.btnCheck)
        assertEquals(listOf("tel:*160*32*1234%23"), ussdRun(balance))
    }

    @Test
    fun transfersMenu() {
        // Main row 3 opens the transfers menu.
        val transfers = open(main(), R.id.recycler_view, 3)
        tap(transfers, R.id.rvTransfer, 0)
        assertEquals(listOf("tel:*102%23"), dialled())
        val bill = open(transfers, R.id.rvTransfer, 2)
        // The bill screen puts its row's string in tvTitle.
        assertEquals(bill.getString(R.string.item_transfer_bill), bill.findViewById<TextView>(R.id.tvTitle).text)
        bill.pickContact("+967 71-234-5678")
        bill.type(R.id.etUnits to "100", R.id.etPassword to "1234")
        bill.press(R.id.btnTransfer)
        confirm()
        // Transfer code: *124, password, the picked number with non-digits dropped, units.
        assertEquals(listOf("tel:*124*1234*967712345678*100%23"), dialled())
    }

    @Test
    fun formChecksStopTheDial() {
        val evoucher = open(main(), R.id.recycler_view, 0)
        val transfer = open(open(evoucher, R.id.rvEvoucher, 0), R.id.rvDealerEvoucher, 1)
        val required = transfer.getString(R.string.error_field_required)
        val badGsm = transfer.getString(R.string.error_invalid_gsm)
        val badUnits = transfer.getString(R.string.error_units_amount)
        // number, units, password -> the field holding the error and its text
        for ((input, expected) in listOf(
            Triple("71234567", "50", "1") to (R.id.etGsm to badGsm),
            Triple("96771234567", "50", "1") to (R.id.etGsm to badGsm),
            Triple("731234567", "50", "1") to (R.id.etGsm to badGsm),
            Triple("712345678", "9", "1") to (R.id.etUnits to badUnits),
            Triple("712345678", "501", "1") to (R.id.etUnits to badUnits),
            Triple("712345678", "12.5", "1") to (R.id.etUnits to badUnits),
            Triple("712345678", "50", "") to (R.id.etPassword to required))) {
            // Every round retypes all three fields, so each table row holds only its own fault.
            transfer.type(R.id.etGsm to input.first, R.id.etUnits to input.second, R.id.etPassword to input.third)
            transfer.press(R.id.btnTransfer)
            // The checks run once OK is pressed on the confirmation, so the error is read after
            // confirm().
            confirm()
            // Refused: 8 digits, 11 digits starting with 967, and 9 digits starting with 73, while
            // 712345678 passes. Units of 9 and 501 are out of range and 12.5 is refused as a
            // fraction, while 50 passes.
            assertEquals(expected.second, transfer.findViewById<EditText>(expected.first).error?.toString())
        }

        val pos = open(evoucher, R.id.rvEvoucher, 1)
        val bill = open(pos, R.id.rvDealerEvoucher, 3)
        // Two faults at once: the bill form flags both fields after one confirmation.
        bill.type(R.id.etGsmCode_BillPay to "7123", R.id.etUnits to "501", R.id.etPassword to "1")
        bill.press(R.id.btnPay)
        confirm()
        assertEquals(badGsm, bill.findViewById<EditText>(R.id.etGsmCode_BillPay).error?.toString())
        assertEquals(badUnits, bill.findViewById<EditText>(R.id.etUnits).error?.toString())
        // With a valid GSM, 12.5 still fails, as on the dealer transfer.
        bill.type(R.id.etUnits to "12.5")
        bill.press(R.id.btnPay)
        confirm()
        assertEquals(badUnits, bill.findViewById<EditText>(R.id.etUnits).error?.toString())

        val units = open(pos, R.id.rvDealerEvoucher, 2)
        // Counts shown dialogs before the sale, so any confirmation would raise the count.
        val dialogs = ShadowDialog.getShownDialogs().size
        units.type(R.id.etPassword to "1234", R.id.etGsmCode_SellUnits to "712345678")
        units.press(R.id.btnSell)
        assertEquals("no unit class, no confirmation", dialogs, ShadowDialog.getShownDialogs().size)
        // Checking a unit class and the gift box with no gift number lets the confirmation show,
        // and the check after OK flags the gift field as required.
        units.findViewById<View>(R.id.checkboxUnitListLinearLayout).findViewWithTag<View>("EvoTypeTagEvoType2").performClick()
        units.press(R.id.checkBox_Gift)
        units.press(R.id.btnSell)
        confirm()
        assertEquals(required, units.findViewById<EditText>(R.id.etGsmCode_SellUnits_Gift).error?.toString())

        val change = open(pos, R.id.rvDealerEvoucher, 4)
        change.type(R.id.etOldPassword to "1111", R.id.etNewPassword to "2222", R.id.etConfirmPassword to "2223")
        change.press(R.id.btnChangePassword)
        // A mismatched confirmation is flagged on the press itself, before any confirmation
        // dialog.
        assertEquals(change.getString(R.string.error_confirm_mismatch), change.findViewById<EditText>(R.id.etConfirmPassword).error?.toString())
        // open() drains the queue too, so this covers the taps since the change screen opened.
        assertEquals(emptyList<String>(), dialled())
        for (screen in listOf(bill, units)) {
            // Neither the bill nor the units screen started the USSD dialog fragment after its
            // refused sale.
            assertNull((screen as AppCompatActivity).supportFragmentManager.findFragmentByTag("fragment_execute_ussd_dialog"))
        }
    }

    @Test
    fun missingCallPermissionIsAskedForThenDialled() {
        val app = TestSupport.context as Application
        // CALL_PHONE is denied before any screen starts, so the first dial must ask for it.
        shadowOf(app).denyPermissions(CALL_PHONE)
        val packages = open(main(), R.id.recycler_view, 2)
        // Row 1 of the packages menu starts a screen; TestSupport.next builds it and keeps the
        // controller for recreate().
        tap(packages, R.id.rvEvoucher, 1)
        val screen = TestSupport.next(packages)
        var change = screen.get()
        change.type(R.id.etOldPassword to "1111", R.id.etNewPassword to "2222", R.id.etConfirmPassword to "2222")
        change.press(R.id.btnChangePassword)
        val asked = shadowOf(change).lastRequestedPermission
        assertEquals(listOf(CALL_PHONE), asked.requestedPermissions.toList())
        // The result goes to the activity's onRequestPermissionsResult directly, unlike
        // answerPermission in the SIM tests.
        change.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(change.getString(R.string.msg_call_permission_reason), ShadowToast.getTextOfLatestToast())
        // A refusal shows the reason as a toast and dials nothing.
        assertEquals(emptyList<String>(), dialled())
        // The screen is made anew (the device turned) before the grant comes back.
        change = screen.recreate().get()
        // Granted first, so the screen's own check agrees with the result.
        shadowOf(app).grantPermissions(CALL_PHONE)
        change.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The code is *171*3*2 with the old and new password; the confirmed one is not part of it.
        assertEquals(listOf("tel:*171*3*2*1111*2222%23"), dialled())

        // Once refused, the reason is shown in a snackbar whose button asks again.
        shadowOf(app).denyPermissions(CALL_PHONE)
        // With the rationale flag set, tapping row 2 shows the reason in a snackbar before asking.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CALL_PHONE, true)
        tap(packages, R.id.rvEvoucher, 2)
        assertEquals(packages.getString(R.string.msg_call_permission_reason),
            packages.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // Its action button makes the request read next.
        packages.press(com.google.android.material.R.id.snackbar_action)
        val askedAgain = shadowOf(packages).lastRequestedPermission
        assertEquals(listOf(CALL_PHONE), askedAgain.requestedPermissions.toList())
        shadowOf(app).grantPermissions(CALL_PHONE)
        packages.onRequestPermissionsResult(askedAgain.requestCode, askedAgain.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Row 2 dials *171*3*1 once the permission is granted.
        assertEquals(listOf("tel:*171*3*1%23"), dialled())
    }
}
