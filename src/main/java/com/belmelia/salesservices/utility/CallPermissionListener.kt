/*
 * Click listener that asks the given activity for the CALL_PHONE permission under the caller's
 * request code; it serves as dialUssd's snackbar action.
 */
package com.belmelia.salesservices.utility

import android.Manifest
import android.app.Activity
import android.view.View

// ---- Permission Listeners ----
internal class CallPermissionListener(private val activity: Activity, private val requestId: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), requestId)
    }
}
