/*
 * Asks the user to confirm sending an SMS and, on confirmation, sends it from the device.
 * newInstance packs the phone number, message text, title, body and toast text into the fragment
 * arguments, and onCreate copies them into fields. onCreateDialog, which the fragment lifecycle
 * calls after onCreate, builds an AlertDialog from those fields. Pressing OK sends code as the
 * message body to phone and then shows the toast.
 */
package com.belmelia.salesservices.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.telephony.SmsManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belmelia.salesservices.R

class SendSmsDialog : DialogFragment() {

    companion object {
        fun newInstance(phone: String, code: String, title: String, body: String, toast: String) =
            SendSmsDialog().apply {
                arguments = Bundle().apply {
                    putString("phone", phone)
                    putString("code", code)
                    putString("title", title)
                    putString("body", body)
                    putString("toast", toast)
                }
            }
    }

    /**
     * These fields stay null until onCreate runs, and they remain null when no arguments were
     * supplied.
     */
    private var phone: String? = null
    private var code: String? = null
    private var title: String? = null
    private var body: String? = null
    private var toast: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(requireActivity())

        builder.setTitle(title)
            .setMessage(body)
            .setPositiveButton(R.string.dialog_btn_ok, DialogInterface.OnClickListener { _ , _ ->
                SmsManager.getDefault().sendTextMessage(phone, null, code, null, null)
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show()
            })
            .setNegativeButton(R.string.dialog_btn_cancel, NoOpClickListener)

        return builder.create()

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        if (arguments != null) {
            phone = requireArguments().getString("phone")
            code = requireArguments().getString("code")
            title = requireArguments().getString("title")
            body = requireArguments().getString("body")
            toast = requireArguments().getString("toast")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * AlertDialog closes itself on any button press, so an empty listener is enough for cancel.
     */
    private object NoOpClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { /* NO - OP */ }
    }

}
