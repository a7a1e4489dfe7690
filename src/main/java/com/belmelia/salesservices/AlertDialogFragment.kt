/*
 * Builds a simple alert dialog whose title and message come from the fragment arguments under the
 * keys "title" and "message", with one OK button that dismisses it; with no arguments both stay
 * null and the dialog shows neither.
 */
package com.belmelia.salesservices

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class AlertDialogFragment : DialogFragment() {
    private var message: String? = null
    private var title: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // check if any data has been sent with this fragment
        val bundle = arguments
        if (bundle != null) {
            message = bundle.getString("message")
            title = bundle.getString("title")
        }
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(message)
            .setPositiveButton(R.string.dialog_btn_ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dismiss()
                }
            })
        return builder.create()
    }
}
