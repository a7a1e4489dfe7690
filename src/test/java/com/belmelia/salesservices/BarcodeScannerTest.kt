/*
 * Robolectric tests of the barcode buttons on the sales forms. They cover asking for the camera,
 * explaining a refusal, and putting a scanned value into the field whose button was tapped.
 * TestSupport.barcode draws a value as a picture. TestSupport.scan hands a picture, or none, to
 * the form as the scan result.
 */
package com.belmelia.salesservices

import android.Manifest.permission.CAMERA
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {
    private val sim = "8996701234567890123"

    /**
     * Row 2 of SIM sales opens a form whose SIM button asks for CAMERA alone. Once that is
     * granted, the scan fills etSim.
     */
    @Test
    fun scannedPictureFillsTheSimFieldOnceTheCameraIsAllowed() {
        val menu = TestSupport.fromMainMenu(1).get()
        TestSupport.clickRow(menu.findViewById(R.id.rvSimSales), 2)
        val form = TestSupport.next(menu)
        form.get().findViewById<View>(R.id.ibSimBarcode).performClick()
        assertEquals(listOf(CAMERA), shadowOf(form.get()).lastRequestedPermission.requestedPermissions.toList())
        TestSupport.answerPermission(form, true)
        TestSupport.scan(form.get(), TestSupport.barcode(sim))
        assertEquals(sim, form.get().findViewById<EditText>(R.id.etSim).text.toString())
    }

    @Test
    fun pictureWithoutBarcodeOrNoPictureFillsNothing() {
        // The camera is granted up front, so the button goes straight to scanning. A blank picture
        // gives the barcode_not_found toast. No picture at all changes nothing: the ID field stays
        // empty and the toast count stays at one.
        shadowOf(TestSupport.context as Application).grantPermissions(CAMERA)
        val form = Robolectric.buildActivity(SimChangeActivity::class.java).setup().get()
        form.findViewById<View>(R.id.ibIdBarcode).performClick()
        TestSupport.scan(form, Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })
        assertEquals(form.getString(R.string.barcode_not_found), ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.ibIdBarcode).performClick()
        TestSupport.scan(form, null)
        assertEquals("", form.findViewById<EditText>(R.id.etIdNo).text.toString())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun refusedCameraIsExplainedAndAskedForAgainForTheSameField() {
        val form = Robolectric.buildActivity(LineTypeChangeActivity::class.java).setup()
        val reason = form.get().getString(R.string.msg_camera_permission_reason)
        // With a rationale due, the reason snackbar appears before the request and again after a
        // refusal. The repeat request is for CAMERA with request code 3. Granting it sends the
        // scan to etIdNo, the field whose button was tapped.
        shadowOf(form.get().packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        form.get().findViewById<View>(R.id.ibIdBarcode).performClick()
        assertEquals(reason, TestSupport.snackbar(form.get()))
        TestSupport.answerPermission(form, false)
        assertEquals(reason, TestSupport.snackbar(form.get()))
        val asked = shadowOf(form.get()).lastRequestedPermission
        assertEquals(listOf(CAMERA) to 3, asked.requestedPermissions.toList() to asked.requestCode)
        TestSupport.answerPermission(form, true)
        TestSupport.scan(form.get(), TestSupport.barcode("700123"))
        assertEquals("700123", form.get().findViewById<EditText>(R.id.etIdNo).text.toString())
    }
}
