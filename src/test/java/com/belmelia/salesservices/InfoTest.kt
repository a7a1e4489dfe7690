package com.belmelia.salesservices

import android.Manifest.permission.SEND_SMS
import android.app.Application
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoTest {
    @Test
    fun eachTopicSendsItsKeywordAfterConfirmation() {
        shadowOf(TestSupport.context as Application).grantPermissions(SEND_SMS)
        val list = TestSupport.fromMainMenu(4).get().findViewById<RecyclerView>(R.id.rvInfo)
        val sent = (0..10).map { TestSupport.clickRow(list, it); TestSupport.confirmSms() }
        assertEquals(listOf("م", "ش", "ش١", "ش٢", "تسديد ش", "ر", "بدل فاقد", "عرض", "تفعيل نبأ", "خطوات بيع خط الفوترة", "تعريف")
            .mapIndexed { row, code -> (if (row == 5) "1717" else "212") to code }, sent)
    }

    @Test
    fun theTappedTopicIsSentOnceSmsIsAllowed() {
        val info = TestSupport.fromMainMenu(4)
        TestSupport.clickRow(info.get().findViewById(R.id.rvInfo), 7)
        assertEquals(7, shadowOf(info.get()).lastRequestedPermission.requestCode)
        TestSupport.answerPermission(info, false)
        assertEquals(info.get().getString(R.string.msg_sms_permission_reason), TestSupport.snackbar(info.get()))
        assertEquals(7, shadowOf(info.get()).lastRequestedPermission.requestCode)
        TestSupport.answerPermission(info, true)
        assertEquals("212" to "عرض", TestSupport.confirmSms())
    }
}
