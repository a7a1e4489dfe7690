/*
 * Drives the SIM sales screens from the main menu to the SMS each form sends, and checks that
 * SMS's number and text. Each test opens screens through TestSupport and fills a form with fill,
 * which touches only the fields that form has. It then reads the sent message with
 * TestSupport.confirmSms after pressing OK on the confirm dialog. Permissions are granted or
 * denied app-wide through the application's shadow before a screen asks. The scanner and the
 * contacts app are answered as activity results.
 */
package com.belmelia.salesservices

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.SEND_SMS
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SimSmsTest {
    /**
     * The valid SIM number that fill types and the barcode scanner is fed; the SMS texts below
     * expect it back unchanged.
     */
    private val sim = "8996701234567890123"
    /**
     * A getter, so every use shadows the application of the running test; grants made through it
     * hold app-wide until denied again.
     */
    private val app get() = shadowOf(TestSupport.context as Application)

    /** Main menu → SIM sales → row [row]: the screen it opened. */
    private fun simSales(row: Int): Activity {
        val menu = TestSupport.fromMainMenu(1).get()
        TestSupport.clickRow(menu.findViewById(R.id.rvSimSales), row)
        return TestSupport.next(menu).get()
    }

    /** Types a valid request into whichever of the SIM forms' fields [form] has. */
    private fun fill(form: Activity, vararg over: Pair<Int, String>) =
        (mapOf(R.id.etSim to sim, R.id.etGsm to "711234567", R.id.etIdNo to "12345", R.id.etDocId to "12345",
            R.id.etCustomerName to "Ali Omar", R.id.etCity to "Aden") + over)
            .forEach { (id, text) -> form.findViewById<EditText?>(id)?.setText(text) }

    /**
     * Clicks without running the looper, so work the click posts runs only at the next idle, as
     * inside confirmSms.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * The error an EditText shows, or null when none is set; tests compare it against string
     * resources.
     */
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    /** The contacts app's provider, as far as the picked phone number goes. */
    private class Contacts(val number: String) : ContentProvider() {
        override fun onCreate() = true
        // Answers every query with one row holding number, whatever the URI or selection;
        // MatrixCursor.addRow needs one value per column, so this fits only a query for a single
        // column.
        override fun query(uri: Uri, columns: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(columns).apply { addRow(arrayOf(number)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun simSalesMenuOpensItsSmsScreens() {
        // The list shows five rows, but only rows 1 to 4 are clicked below.
        val menu = TestSupport.fromMainMenu(1).get()
        val list = menu.findViewById<RecyclerView>(R.id.rvSimSales)
        assertEquals(listOf(R.string.item_prepaid_activation_new, R.string.item_postpaid_activation, R.string.item_sim_change,
            R.string.item_line_type_change, R.string.item_prepaid_activation).map { menu.getString(it) }, TestSupport.texts(list))
        // Each click leaves one started intent, and nextStartedActivity takes it off, so each
        // round reads the intent of its own click.
        val opened = (1..4).map { TestSupport.clickRow(list, it); shadowOf(menu).nextStartedActivity.component!!.className }
        assertEquals(listOf(PostpaidActivationActivity::class.java, SimChangeActivity::class.java,
            LineTypeChangeActivity::class.java, PrepaidActivationActivity::class.java).map { it.name }, opened)
    }

    @Test
    fun prepaidActivationSendsTheFormTo9877() {
        // CAMERA is granted so the ID barcode button can start the scanner without a permission
        // request.
        app.grantPermissions(SEND_SMS, CAMERA)
        val sales = TestSupport.fromMainMenu(1).get()
        TestSupport.clickRow(sales.findViewById(R.id.rvSimSales), 4)
        val form = TestSupport.next(sales).get()
        // The ID number is blanked so only the scan can fill it: the expected text holds 700123
        // from the barcode, not the 12345 that fill types.
        fill(form, R.id.etIdNo to "")
        form.tap(R.id.ibIdBarcode)
        TestSupport.scan(form, TestSupport.barcode("700123"))
        // Selection 1 of the ID type spinner puts ج before the ID number in the SMS; the postpaid
        // form, left at its default, gives ش instead.
        form.findViewById<Spinner>(R.id.spIdType).setSelection(1)
        form.tap(R.id.btnActivate)
        assertEquals("9877" to "$sim*Ali Omar*ج700123*Aden", TestSupport.confirmSms())
    }

    @Test
    fun postpaidStepsSendTheirCodesDialTheInsuranceAndSendTheForm() {
        // Only CALL_PHONE is granted at first, so the first SMS row must ask for SEND_SMS.
        app.grantPermissions(CALL_PHONE)
        val steps = simSales(1)
        val list = steps.findViewById<RecyclerView>(R.id.rvPostpaidActivation)
        // With the rationale flag set, the first tap shows the reason in a snackbar;
        // TestSupport.snackbar taps its button, which makes the request checked next.
        shadowOf(steps.packageManager).setShouldShowRequestPermissionRationale(SEND_SMS, true)
        TestSupport.clickRow(list, 0)
        assertEquals(steps.getString(R.string.msg_sms_permission_reason), TestSupport.snackbar(steps))
        assertEquals(listOf(SEND_SMS), shadowOf(steps).lastRequestedPermission.requestedPermissions.toList())
        app.grantPermissions(SEND_SMS)
        TestSupport.clickRow(list, 0)
        // Rows 0 and 2 each send a one-letter text to 9899 without any form.
        assertEquals("9899" to "ر", TestSupport.confirmSms())
        TestSupport.clickRow(list, 2)
        assertEquals("9899" to "ت", TestSupport.confirmSms())

        // Row 1 opens a transfer screen that dials at once because CALL_PHONE was granted; %23 is
        // the URI-encoded '#' ending the code, and only the password 1234 comes from the test.
        TestSupport.clickRow(list, 1)
        val transfer = TestSupport.next(steps).get()
        transfer.findViewById<EditText>(R.id.etPassword).setText("1234")
        transfer.tap(R.id.btnTransfer)
        val call = shadowOf(transfer).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:*124*1234*700700700*1000%23", call.action to call.data.toString())

        TestSupport.clickRow(list, 3)
        val form = TestSupport.next(steps).get()
        fill(form)
        form.tap(R.id.btnActivate)
        // Unlike the prepaid text, this one carries the GSM number right after the SIM.
        assertEquals("9878" to "$sim*711234567*Ali Omar*ش12345*Aden", TestSupport.confirmSms())
    }

    @Test
    fun simChangeAndLineTypeChangeSendThePickedNumberAndScannedSim() {
        app.grantPermissions(SEND_SMS, CAMERA)
        // Registers Contacts under the authority of the picked URI below, so the form's lookup of
        // the picked contact reads "+967 (71) 123-4567".
        ShadowContentResolver.registerProviderInternal("com.android.contacts", Contacts("+967 (71) 123-4567"))
        for ((row, number, contactsButton) in listOf(Triple(2, "3722", R.string.sim_change_desc_contacts),
                Triple(3, "9866", R.string.line_type_change_desc_contacts))) {
            val form = simSales(row)
            // GSM and SIM are blanked so only the picked contact and the scan can fill them.
            fill(form, R.id.etGsm to "", R.id.etSim to "")
            val contacts = ArrayList<View>()
            // The contacts button is found by its content description rather than by an id.
            form.window.decorView.findViewsWithText(contacts, form.getString(contactsButton),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            contacts.single().performClick()
            val pick = shadowOf(form).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_PICK, pick.action)
            // The picked URI lies under com.android.contacts, so the query reaches Contacts; the
            // SMS then holds 967711234567, which is "+967 (71) 123-4567" with every non-digit
            // dropped.
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/7")))
            form.tap(R.id.ibSimBarcode)
            TestSupport.scan(form, TestSupport.barcode(sim))
            form.tap(R.id.btnActivate)
            // Both screens send GSM, SIM, the 12345 typed by fill and the customer name; they
            // differ only in the number they send to.
            assertEquals(number to "967711234567*$sim*12345*Ali Omar", TestSupport.confirmSms())
        }
    }

    @Test
    fun formsRefuseEmptyFieldsShortGsmAndForeignOrShortSim() {
        app.grantPermissions(SEND_SMS)
        // Every field a SIM form may have; each form is checked on the subset it shows.
        val required = listOf(R.id.etSim, R.id.etGsm, R.id.etIdNo, R.id.etDocId, R.id.etCustomerName, R.id.etCity)
        for (type in listOf(PrepaidActivationActivity::class.java, PostActivFormActivity::class.java,
                SimChangeActivity::class.java, LineTypeChangeActivity::class.java)) {
            // The forms are built directly, not through the menus, so no launching intent extras
            // reach them.
            val form = Robolectric.buildActivity(type).setup().get()
            form.tap(R.id.btnActivate)
            // Tapping activate on an empty form must flag every present field with the same
            // required error.
            val fields = required.filter { form.findViewById<View?>(it) != null }
            assertEquals(type.simpleName, fields.map { form.getString(R.string.error_field_required) }, fields.map { form.error(it) })
            // A 16-digit SIM, a 19-digit SIM not starting like the valid one, and an 8-digit GSM.
            // fill resets every other field to a valid value each time, so the list of shown
            // errors must hold exactly one entry.
            for (bad in listOf(R.id.etSim to "8996701234567890", R.id.etSim to "1234567890123456789", R.id.etGsm to "71123456")) {
                if (form.findViewById<View?>(bad.first) == null) continue
                fill(form, bad)
                form.tap(R.id.btnActivate)
                val error = if (bad.first == R.id.etSim) R.string.error_invalid_sim else R.string.error_invalid_gsm
                assertEquals(type.simpleName, listOf(form.getString(error)), fields.mapNotNull { form.error(it) })
            }
        }
        // After all the refused taps, no dialog has come up, so no invalid form reached the
        // confirm step.
        TestSupport.idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun eachFormAsksForSmsPermissionAndSendsOnceAllowed() {
        for ((type, number) in listOf(PrepaidActivationActivity::class.java to "9877", PostActivFormActivity::class.java to "9878",
                SimChangeActivity::class.java to "3722", LineTypeChangeActivity::class.java to "9866")) {
            // Denied again each round, because the grant at the end of the previous round holds
            // app-wide.
            app.denyPermissions(SEND_SMS)
            val form = Robolectric.buildActivity(type).setup()
            fill(form.get())
            form.get().tap(R.id.btnActivate)
            // The request goes through the activity result path, which
            // TestSupport.answerPermission answers as the system screen would.
            assertEquals(listOf(SEND_SMS), shadowOf(form.get()).lastRequestedPermission.requestedPermissions.toList())
            // A refusal shows the reason in a snackbar; snackbar() taps its button, which asks
            // again, and the grant that follows lets the form reach its confirm dialog.
            TestSupport.answerPermission(form, false)
            assertEquals(form.get().getString(R.string.msg_sms_permission_reason), TestSupport.snackbar(form.get()))
            TestSupport.answerPermission(form, true)
            assertEquals(number, TestSupport.confirmSms().first)
        }
    }
}
