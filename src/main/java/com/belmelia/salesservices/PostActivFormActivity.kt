/*
 * Collects a SIM number, GSM number, customer name, ID type with document number, and city,
 * validates them, and joins them with "*" into an SMS body that DeviceUtils sends after a
 * confirmation step. Button taps reach onClick, which either clears the fields or runs
 * submitActivation. Permission results drive two flows. For REQ_SEND_SMS a grant sets
 * pendingConfirm so that onPostResume shows SendSmsDialog. Any other code opens
 * BarcodeScannerActivity with that same code, and onActivityResult writes the scanned text into
 * the SIM or document field.
 */
package com.belmelia.salesservices

import android.Manifest.permission.CAMERA
import android.Manifest.permission.SEND_SMS
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.belmelia.salesservices.dialog.SendSmsDialog
import com.belmelia.salesservices.utility.DeviceUtils

class PostActivFormActivity : BaseActivity(), View.OnClickListener {
    private lateinit var simInput: EditText
    private lateinit var gsmInput: EditText
    private lateinit var docIdInput: EditText
    private lateinit var customerNameInput: EditText
    private lateinit var cityInput: EditText
    private lateinit var idTypeSpinner: Spinner
    /**
     * Built in submitActivation and kept so onPostResume can rebuild the same confirmation dialog
     * after the SMS permission is granted.
     */
    private var smsCode: String? = null
    private var confirmationMessage: String? = null
    /**
     * Set true only when the SMS permission is granted, and cleared on every onPostResume, so the
     * dialog appears once per grant.
     */
    private var pendingConfirm = false
    /**
     * Holds the last permission request code so the camera Snackbar retry asks again with the same
     * code (2 or 3), and the scan result still lands in the matching field.
     */
    private var permissionRequestCode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_activ_form)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        val title = toolbar.findViewById<TextView>(R.id.tvTitle)
        title.typeface = typeface
        simInput = findViewById(R.id.etSim)
        gsmInput = findViewById(R.id.etGsm)
        simInput.requestFocus()
        // Moves the cursor to the end of any text already in the GSM field.
        gsmInput.setSelection(gsmInput.text.length)
        docIdInput = findViewById(R.id.etDocId)
        customerNameInput = findViewById(R.id.etCustomerName)
        cityInput = findViewById(R.id.etCity)
        idTypeSpinner = findViewById(R.id.spIdType)
        // The closed spinner shows its item centered at 20sp in the accent colour, while dropdown
        // rows only get the app font. The item order from data_id_types is what submitActivation
        // maps to letter codes by position.
        val adapter = object : ArrayAdapter<String?>(this, android.R.layout.simple_dropdown_item_1line,
                resources.getStringArray(R.array.data_id_types)) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.typeface = typeface
                return view
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.gravity = Gravity.CENTER
                view.textSize = 20f
                view.typeface = typeface
                view.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                return view
            }
        }
        idTypeSpinner.adapter = adapter
        val tvGsm = findViewById<TextView>(R.id.tvGsm)
        tvGsm.typeface = typeface
        val tvIdType = findViewById<TextView>(R.id.tvIdType)
        tvIdType.typeface = typeface
        val tiCustomerName = findViewById<TextInputLayout>(R.id.tiCustomerName)
        tiCustomerName.typeface = typeface
        val tiCity = findViewById<TextInputLayout>(R.id.tiCity)
        tiCity.typeface = typeface
        val btnClear = findViewById<Button>(R.id.btnClear)
        btnClear.typeface = typeface
        val btnActivate = findViewById<Button>(R.id.btnActivate)
        btnActivate.typeface = typeface
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnClear -> {
                simInput.setText("")
                gsmInput.setText("")
                customerNameInput.setText("")
                docIdInput.setText("")
                cityInput.setText("")
            }
            R.id.btnActivate -> submitActivation()
        }
    }

    private fun submitActivation() {
        // Clears errors from an earlier attempt so only the current failures are shown.
        simInput.error = null
        gsmInput.error = null
        customerNameInput.error = null
        docIdInput.error = null
        cityInput.error = null
        val sim = simInput.text.toString()
        val gsm = gsmInput.text.toString()
        val customerName = customerNameInput.text.toString()
        val docId = docIdInput.text.toString()
        val city = cityInput.text.toString()
        var view: View? = null
        var isValid = true
        // Checks run from city up to SIM, and each failure overwrites view, so focus lands on the
        // first failing field in the order SIM, GSM, name, document, city. For example, an empty
        // city plus an 8-character GSM focuses GSM.
        if (TextUtils.isEmpty(city)) {
            cityInput.error = getString(R.string.error_field_required)
            view = cityInput
            isValid = false
        }
        if (TextUtils.isEmpty(docId)) {
            docIdInput.error = getString(R.string.error_field_required)
            view = docIdInput
            isValid = false
        }
        if (TextUtils.isEmpty(customerName)) {
            customerNameInput.error = getString(R.string.error_field_required)
            view = customerNameInput
            isValid = false
        }
        if (TextUtils.isEmpty(gsm)) {
            gsmInput.error = getString(R.string.error_field_required)
            view = gsmInput
            isValid = false
        } else if (gsm.length < 9) {
            gsmInput.error = getString(R.string.error_invalid_gsm)
            view = gsmInput
            isValid = false
        }
        if (TextUtils.isEmpty(sim)) {
            simInput.error = getString(R.string.error_field_required)
            view = simInput
            isValid = false
        } else {
            val simPrefix = getString(R.string.prefix_sim)
            // A SIM must be at least 19 characters long and begin with the prefix_sim string
            // resource.
            if (sim.length < 19 || !sim.startsWith(simPrefix)) {
                simInput.error = getString(R.string.error_invalid_sim)
                view = simInput
                isValid = false
            }
        }
        if (isValid) {
            var idTypeCode = ""
            // Positions 0 to 2 each map to a one-letter code that is prefixed to the document
            // number. Any other position leaves the code empty, so the document number goes alone.
            when (idTypeSpinner.selectedItemPosition) {
                0 -> idTypeCode = "ش"
                1 -> idTypeCode = "ج"
                2 -> idTypeCode = "م"
            }
            // Example: SIM S, GSM 123456789, name N, document 42, city C gives
            // "S*123456789*N*X42*C", where X is the letter chosen for the spinner position.
            smsCode = sim + "*" + gsm +
                    "*" + customerName +
                    "*" + idTypeCode + docId +
                    "*" + city
            Log.d("SMS CODE", smsCode.toString())
            confirmationMessage = "سيتم إرسال طلب التفعيل إلى الرقم 9878"
            // REQ_SEND_SMS is the code onRequestPermissionsResult treats as the SMS permission.
            DeviceUtils.sendSmsWithConfirm(this, "9878", smsCode.toString(),
                    getString(R.string.dialog_confirm_title), confirmationMessage.toString(),
                    getString(R.string.msg_sms_request_sent), REQ_SEND_SMS)
        } else {
            // view is non-null here because every branch that sets isValid to false also sets
            // view.
            view!!.requestFocus()
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // The dialog is shown here rather than in the permission callback, so the fragment
        // transaction runs once the activity has resumed.
        if (pendingConfirm) {
            SendSmsDialog.newInstance("9878",
                    smsCode.toString(),
                    getString(R.string.dialog_confirm_title),
                    confirmationMessage.toString(),
                    getString(R.string.msg_sms_request_sent))
                    .show(supportFragmentManager, "confirm")
        }
        // Reset unconditionally so a later resume without a new grant shows nothing.
        pendingConfirm = false
    }

    fun getBarcode(view: View) {
        when (view.id) {
            // Codes 2 and 3 pass through onRequestPermissionsResult and onActivityResult
            // unchanged, where 2 fills the SIM field and 3 fills the document field.
            R.id.ibSimBarcode -> DeviceUtils.startBarcodeScan(this, 2)
            R.id.ibIdBarcode -> DeviceUtils.startBarcodeScan(this, 3)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans leave the fields untouched. The scanned text arrives in the "content"
        // extra.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2 -> {
                    simInput.setText(data!!.getStringExtra("content"))
                    simInput.requestFocus()
                }
                3 -> {
                    docIdInput.setText(data!!.getStringExtra("content"))
                    docIdInput.requestFocus()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        this.permissionRequestCode = requestCode
        // Every code other than REQ_SEND_SMS is treated as a camera request for a scan.
        if (requestCode != REQ_SEND_SMS) {
            // When the camera is granted, the scanner is started with the permission request code
            // reused as the activity request code.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, BarcodeScannerActivity::class.java)
                startActivityForResult(intent, requestCode)
            } else {
                // When the camera is denied, an indefinite Snackbar's OK action asks for CAMERA
                // again using the stored permissionRequestCode, which leads back into this method.
                Snackbar.make(findViewById(R.id.root_layout),
                        getString(R.string.msg_camera_permission_reason), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.dialog_btn_ok) {
                            ActivityCompat.requestPermissions(this@PostActivFormActivity,
                                    arrayOf(CAMERA), this@PostActivFormActivity.permissionRequestCode)
                        }
                        .show()
            }
        } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only marks the grant. The dialog itself waits for onPostResume.
            pendingConfirm = true
        } else {
            // When SMS is denied, the Snackbar's OK action asks for SEND_SMS again with
            // REQ_SEND_SMS, which returns to this method.
            Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_sms_permission_reason),
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_btn_ok) {
                ActivityCompat.requestPermissions(this@PostActivFormActivity, arrayOf(SEND_SMS), REQ_SEND_SMS)
            }.show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    companion object {
        /**
         * Kept distinct from the scan codes 2 and 3, because onRequestPermissionsResult tells the
         * flows apart by this value alone.
         */
        private const val REQ_SEND_SMS = 1
    }
}
