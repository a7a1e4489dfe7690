/*
 * Collects a GSM number, SIM number, ID number and customer name, validates them, and sends them
 * as one SMS to 9866 after a confirmation. Helpers fill the fields: barcode scans fill the SIM and
 * ID fields (result codes 2 and 3), and the contact picker fills the GSM field (code 5). A granted
 * SEND_SMS permission (code 1) only sets pendingSmsConfirm. onPostResume then shows SendSmsDialog
 * from the smsBody and smsArabicMessage that activate stored, so activate must have run before
 * that grant arrives.
 */
package com.belmelia.salesservices

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.belmelia.salesservices.dialog.SendSmsDialog
import com.belmelia.salesservices.utility.DeviceUtils

class LineTypeChangeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Bound in onCreate; every later method dereferences these with !!, so they rely on onCreate
     * having run first.
     */
    private var gsmInput: EditText?= null
    private var simInput: EditText?= null
    private var idNoInput: EditText?= null
    private var customerNameInput: EditText?= null

    /**
     * Written by activate and read again in onPostResume, so the dialog shown after a permission
     * grant uses the last validated input; until activate succeeds, toString() on them yields
     * "null".
     */
    private var smsBody: String? = null
    private var smsArabicMessage: String? = null

    /**
     * Set on an SMS permission grant and cleared at the end of every onPostResume, so one grant
     * opens the dialog at most once.
     */
    private var pendingSmsConfirm =false
    /**
     * Holds the latest permission request code so the camera branch and its snackbar action can
     * reuse it.
     */
    private var pendingRequestCode =-1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_type_change)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

        // Setup Toolbar
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val tvToolbarTitle = toolbar.findViewById(R.id.tvTitle) as TextView
        // One typeface is loaded here and shared by the title, input layouts, name field and both
        // buttons.
        val typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        tvToolbarTitle.typeface = typeface

        // Setup Views
        gsmInput = findViewById(R.id.etGsm) as EditText
        // Puts the cursor after any prefilled text.
        gsmInput!!.setSelection(gsmInput!!.text.length)
        gsmInput!!.requestFocus()
        simInput  = findViewById(R.id.etSim) as EditText
        simInput!!.setSelection(simInput!!.text.length)
        idNoInput = findViewById(R.id.etIdNo) as EditText?
        customerNameInput = findViewById(R.id.etCustomerName) as EditText?
        val tiGsm = findViewById(R.id.tiGsm) as TextInputLayout
        tiGsm.typeface = typeface
        val tiCustomerName = findViewById(R.id.tiCustomerName) as TextInputLayout
        tiCustomerName.typeface = typeface
        customerNameInput!!.typeface = typeface
        val btnClear = findViewById(R.id.btnClear) as Button
        btnClear.typeface = typeface
        val btnActivate = findViewById(R.id.btnActivate) as Button
        btnActivate.typeface = typeface
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        pendingRequestCode = requestCode
        when (requestCode) {
            // Code 1 is the SMS permission, the same code activate passes to
            // DeviceUtils.sendSmsWithConfirm. On denial, an indefinite snackbar's OK asks again
            // with code 1, which leads back here.
            1 -> // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingSmsConfirm =true
                } else {
                    val snackbar = Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_sms_permission_reason), Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction(R.string.dialog_btn_ok, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            ActivityCompat.requestPermissions(this@LineTypeChangeActivity, arrayOf(Manifest.permission.SEND_SMS), 1)
                        }
                    }).show()
                }
            else -> // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(Intent(this, BarcodeScannerActivity::class.java), pendingRequestCode)
                } else {
                    val snackbar = Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_camera_permission_reason), Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction(R.string.dialog_btn_ok, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // pendingRequestCode is read when OK is tapped, not when the snackbar
                            // was made.
                            ActivityCompat.requestPermissions(this@LineTypeChangeActivity, arrayOf(Manifest.permission.CAMERA), pendingRequestCode)
                        }
                    }).show()
                }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // The dialog waits until the activity has resumed, instead of opening inside the
        // permission callback.
        if (pendingSmsConfirm) {
            // Open Arabic dialog for sms confirmation
            val fragment =SendSmsDialog.newInstance("9866", smsBody.toString(), getString(R.string.dialog_confirm_title), smsArabicMessage.toString(), getString(R.string.msg_sms_request_sent))
            fragment.show(this.supportFragmentManager, "confirm")
        }
        pendingSmsConfirm =false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result: String?
        if (resultCode == RESULT_OK) {
            when(requestCode) {
                2 -> {
                    result = data!!.getStringExtra("content")
                    simInput!!.setText(result)
                    simInput!!.requestFocus()
                }
                3 -> {
                    result = data!!.getStringExtra("content")
                    idNoInput!!.setText(result)
                    idNoInput!!.requestFocus()
                }
            }
        }
        // Code 5 comes from openContacts.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // Get the URI and query the content provider for the phone number
                val contactUri = data!!.data
                val projection = arrayOf<String>(CommonDataKinds.Phone.NUMBER)
                val cursor = contentResolver.query(
                        contactUri!!, projection, null, null, null)

                // Get the phone number from the first row
                cursor!!.moveToFirst()
                val columnIndex = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER)
                val number = cursor.getString(columnIndex)
                cursor.close()
                // Strips formatting so only the digits remain, e.g. "+966 (50) 123-4567" becomes
                // "966501234567".
                val phone = number.replace("+", "").replace("(", "").replace(")", "").replace(" ", "").replace("-", "")
                gsmInput?.setText(phone)
                gsmInput?.requestFocus()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Every check runs, so all invalid fields show errors together. Each failure overwrites
     * focusView, so focus lands on the last failing field in the order name, ID, SIM, GSM. For
     * example, an empty name plus a 5-character GSM marks both fields and focuses GSM.
     */
    private fun activate() {
        // Reset errors.
        gsmInput!!.error = null
        simInput!!.error = null
        idNoInput!!.error = null
        customerNameInput!!.error = null

        // Store values at the time of the activation attempt.
        val gsm = gsmInput!!.text.toString()
        val sim = simInput!!.text.toString()
        val idNo = idNoInput!!.text.toString()
        val customerName = customerNameInput!!.text.toString()

        var cancel = false
        var focusView: View? = null

        // Check for a customer name.
        if (customerName.isNullOrEmpty()) {
            customerNameInput!!.error = getString(R.string.error_field_required)
            focusView = customerNameInput
            cancel = true
        }

        // Check for an id number.
        if (idNo.isNullOrEmpty()) {
            idNoInput!!.error = getString(R.string.error_field_required)
            focusView = idNoInput
            cancel = true
        }

        // Check for a valid sim number.
        if (sim.isEmpty()) {
            simInput!!.error = getString(R.string.error_field_required)
            focusView = simInput
            cancel = true
        } else if (sim.length < 19 || !sim.startsWith(getString(R.string.prefix_sim))) {
            simInput!!.error = getString(R.string.error_invalid_sim)
            focusView = simInput
            cancel = true
        }

        // Check for a valid gsm number.
        when {
            gsm.isEmpty() -> {
                gsmInput!!.error = getString(R.string.error_field_required)
                focusView = gsmInput
                cancel = true
            }
            // Only a minimum length is checked: 8 characters fail, and 9 or more pass whatever
            // they contain.
            gsm.length < 9 -> {
                gsmInput!!.error = getString(R.string.error_invalid_gsm)
                focusView = gsmInput
                cancel = true
            }
        }

        // The body and notice are stored in fields before sending, so the post-permission dialog
        // in onPostResume can rebuild the same request.
        if (!cancel) {
            // Fields are joined with '*' in a fixed order (GSM, SIM, ID, name), e.g.
            // "501234567*<sim>*123*N".
            smsBody = "$gsm*$sim*$idNo*$customerName"
            smsArabicMessage = "سيتم إرسال الطلب إلى الرقم 9866 لتغيير نوع الخط"
            DeviceUtils.sendSmsWithConfirm(this, "9866", smsBody.toString(), getString(R.string.dialog_confirm_title), smsArabicMessage.toString(),
                    getString(R.string.msg_sms_request_sent), 1)
        } else focusView!!.requestFocus()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Only the text is cleared; errors set by a previous activate stay until the next
            // attempt.
            R.id.btnClear -> {
                gsmInput!!.setText("")
                simInput!!.setText("")
                idNoInput!!.setText("")
                customerNameInput!!.setText("")
            }
            R.id.btnActivate -> activate()
        }
    }

    /**
     * The view's id picks the request code, and that code decides which field onActivityResult
     * fills.
     */
    fun getBarcode(v: View){
        when (v.id) {
            R.id.ibSimBarcode -> DeviceUtils.startBarcodeScan(this, 2)
            R.id.ibIdBarcode -> DeviceUtils.startBarcodeScan(this, 3)
        }
    }

    /**
     * The picker asks only for phone-number entries, so the result's URI can be queried for
     * CommonDataKinds.Phone.NUMBER. If starting the picker throws, the exception is caught and the
     * tap does nothing.
     */
    fun openContacts(v: View) {
        try {
            val contactPickerIntent = Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"))
            contactPickerIntent.setDataAndType(Uri.parse("content://contacts"), CommonDataKinds.Phone.CONTENT_TYPE)
            startActivityForResult(contactPickerIntent, 5)
        }
        catch (exception: Exception) {

        }
    }
}
