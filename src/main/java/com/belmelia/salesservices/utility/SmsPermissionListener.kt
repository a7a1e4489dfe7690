/*
 * Click listener that asks the activity for the SEND_SMS permission under the caller's request
 * code; it serves as sendSmsWithConfirm's snackbar action.
 */
package com.belmelia.salesservices.utility

import android.Manifest
import android.view.View
import androidx.appcompat.app.AppCompatActivity

internal class SmsPermissionListener(
    private val activity: AppCompatActivity,
    private val requestId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.requestPermissions(arrayOf(Manifest.permission.SEND_SMS), requestId)
    }
}
