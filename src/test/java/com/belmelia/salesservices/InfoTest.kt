/*
 * Drives the info screen reached from main-menu row 4. Each tapped topic there sends a keyword by
 * SMS after a confirmation dialog. The tests check both the keyword with its destination number
 * and the SEND_SMS permission flow.
 */
package com.belmelia.salesservices

import android.Manifest.permission.SEND_SMS
import android.app.Application
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InfoTest {
    @Test
    fun eachTopicSendsItsKeywordAfterConfirmation() {
        // Granting the permission up front lets each tap go straight to the confirmation.
        shadowOf(TestSupport.context as Application).grantPermissions(SEND_SMS)
        val list = TestSupport.fromMainMenu(4).get().findViewById<RecyclerView>(R.id.rvInfo)
        // Each confirm text names the number that its code goes to.
        val sent = (0..10).map { TestSupport.clickRow(list, it); TestSupport.idle(); confirmNamingTheNumber() }
        // Row 5 alone goes to 1717, and every other row goes to 212.
        assertEquals(listOf("م", "ش", "ش١", "ش٢", "تسديد ش", "ر", "بدل فاقد", "عرض", "تفعيل نبأ", "خطوات بيع خط الفوترة", "تعريف")
            .mapIndexed { row, code -> (if (row == 5) "1717" else "212") to code }, sent)
    }

    private fun confirmNamingTheNumber(): Pair<String, String> {
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        // The number must appear between spaces in the dialog text, so it cannot match as part of
        // a longer number.
        return TestSupport.confirmSms().also { assertTrue(text, text.contains(" ${it.first} ")) }
    }

    @Test
    fun theTappedTopicIsSentOnceSmsIsAllowed() {
        val info = TestSupport.fromMainMenu(4)
        TestSupport.clickRow(info.get().findViewById(R.id.rvInfo), 5)
        // Without SEND_SMS, the tap asks for it with request code 5. A refusal shows the reason
        // and asks again with the same code.
        assertEquals(5, shadowOf(info.get()).lastRequestedPermission.requestCode)
        TestSupport.answerPermission(info, false)
        assertEquals(info.get().getString(R.string.msg_sms_permission_reason), TestSupport.snackbar(info.get()))
        assertEquals(5, shadowOf(info.get()).lastRequestedPermission.requestCode)
        TestSupport.answerPermission(info, true)
        // Once the permission is granted, row 5 is sent without tapping it again.
        assertEquals("1717" to "ر", confirmNamingTheNumber())
    }
}
