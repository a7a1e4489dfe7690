/*
 * Collects a prepaid SIM activation form (SIM number, customer name, ID type and number, city),
 * validates it and turns it into one star-separated text sent by SMS to 9877 through DeviceUtils.
 * Request codes tie the steps together: 1 is the SMS permission reply, while 2 and 3 are the SIM
 * and ID barcode scans, which pass through the camera permission branch and then onActivityResult
 * into the matching field. A granted SMS permission only sets confirmPending, and onPostResume
 * then shows the SendSmsDialog using the smsCode and smsMessage that submitActivation stored.
 * Screen changes use paired slide animations on entry and exit.
 */
package com.belmelia.salesservices

import android.Manifest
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

/**
 * Acts as its own click listener, and onClick dispatches by view id to submit or clear the form.
 */
class PrepaidActivationActivity : BaseActivity(), View.OnClickListener {

    private lateinit var simInput: EditText
    private lateinit var customerNameInput: EditText
    private lateinit var idNoInput: EditText
    private lateinit var cityInput: EditText
    private lateinit var idTypeSpinner: Spinner
    /**
     * Built by submitActivation and read again by onPostResume, so it must be set before the
     * confirmation dialog can show the right text.
     */
    private var smsCode: String? = null
    private var smsMessage: String? = null

    /**
     * Set only by a granted SMS permission reply and cleared on every onPostResume, so the
     * confirmation dialog shows at most once per grant.
     */
    private var confirmPending = false

    /**
     * Stays -1 until the first permission reply arrives.
     */
    private var lastRequestCode = -1

    /**
     * Validates the form and sends the activation request by SMS.
     * Errors are shown on the fields otherwise.
     */
    private fun submitActivation() {
        // Reset errors.
        simInput.error = null
        customerNameInput.error = null
        idNoInput.error = null
        cityInput.error = null

        // Read the entered values.
        val sim = simInput.text.toString()
        val customerName = customerNameInput.text.toString()
        val idNo = idNoInput.text.toString()
        val city = cityInput.text.toString()

        // cancel records any failed check, and focusView keeps the field of the last failing
        // check.
        var cancel = false
        var focusView: View? = null

        // Check for a valid city.
        if (TextUtils.isEmpty(city)) {
            cityInput.error = getString(R.string.error_field_required)
            focusView = cityInput
            cancel = true
        }

        // Check for a valid ID number.
        if (TextUtils.isEmpty(idNo)) {
            idNoInput.error = getString(R.string.error_field_required)
            focusView = idNoInput
            cancel = true
        }

        // Check for a valid customer name.
        if (TextUtils.isEmpty(customerName)) {
            customerNameInput.error = getString(R.string.error_field_required)
            focusView = customerNameInput
            cancel = true
        }

        // Check for a valid SIM number.
        if (TextUtils.isEmpty(sim)) {
            simInput.error = getString(R.string.error_field_required)
            focusView = simInput
            cancel = true
        } else if (!sim.startsWith("899670") || sim.length < 19) {
            simInput.error = getString(R.string.error_invalid_sim)
            focusView = simInput
            cancel = true
        }

        // The checks run from city up to SIM and each failure overwrites focusView. Focus
        // therefore lands on SIM if it failed, else on customer name, else ID number, else city.
        // focusView is non-null whenever cancel is true.
        if (cancel) {
            // There was an error; don't send the request and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            val idType = idTypeSpinner.selectedItemPosition
            // Positions 0 to 2 map to one-letter prefixes. Any other position leaves the prefix
            // empty, so the ID number is sent without one.
            var idPrefix = ""
            when (idType) {
                0 -> idPrefix = "ش"
                1 -> idPrefix = "ج"
                2 -> idPrefix = "م"
            }
            // Fields are joined with '*', and the prefix is attached directly to the ID number.
            // For example, SIM 8996701234567890123, name Ali, position 1, ID 123 and city X give
            // "8996701234567890123*Ali*ج123*X". A '*' typed inside a field is not escaped.
            smsCode = sim + '*' + customerName + '*' + idPrefix + idNo + '*' + city
            Log.d("SMS CODE", smsCode.toString())
            smsMessage = "سيتم إرسال طلب التفعيل إلى الرقم 9877"
            // The trailing 1 is the same request code that onRequestPermissionsResult handles as
            // the SMS-permission reply.
            DeviceUtils.sendSmsWithConfirm(this, "9877", smsCode.toString(), getString(R.string.dialog_confirm_title),
                smsMessage.toString(), getString(R.string.msg_sms_request_sent), 1)
        }
    }

    /**
     * Barcode scanner methods
     */
    fun getBarcode(view: View) {
        // Request codes 2 and 3 come back both in the camera-permission branch of
        // onRequestPermissionsResult and in onActivityResult, where they select the SIM or ID
        // field.
        when (view.id) {
            R.id.ibSimBarcode -> DeviceUtils.startBarcodeScan(this, 2)
            R.id.ibIdBarcode -> DeviceUtils.startBarcodeScan(this, 3)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Process returned results
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled, and the scanned text is read from the "content"
        // extra. Cancelled scans leave the fields untouched.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                2 -> {
                    simInput.setText(data!!.getStringExtra("content"))
                    simInput.requestFocus()
                }
                3 -> {
                    idNoInput.setText(data!!.getStringExtra("content"))
                    idNoInput.requestFocus()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reverses the entry animation from onCreate, and the up button in onOptionsItemSelected
        // uses the same pair.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnActivate -> submitActivation()
            // Clears the four text fields only; the ID-type spinner keeps its current selection.
            R.id.btnClear -> {
                simInput.setText("")
                idNoInput.setText("")
                customerNameInput.setText("")
                cityInput.setText("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepaid_activation)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

        //Customize Fonts
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The font is loaded once from assets, captured by the spinner adapter below, and applied
        // to the other labelled views.
        val font = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        val title : TextView = toolbar.findViewById(R.id.tvTitle)
        title.typeface = font

        simInput = findViewById(R.id.etSim)
        customerNameInput = findViewById(R.id.etCustomerName)
        idNoInput = findViewById(R.id.etIdNo)
        cityInput = findViewById(R.id.etCity)
        idTypeSpinner = findViewById(R.id.spIdType)
        
        // Customize the spinner as per Fonts
        val idTypeAdapter = object : ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                resources.getStringArray(R.array.data_id_types)) {
            // getDropDownView styles the rows of the open list with the font only. getView styles
            // the closed spinner's selected item, centred at 20sp in the accent colour. Both cast
            // to TextView, which holds for the simple_dropdown_item_1line layout.
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.typeface = font
                return view
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.gravity = Gravity.CENTER
                view.textSize = 20f
                view.typeface = font
                view.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                return view
            }
        }
        idTypeSpinner.adapter = idTypeAdapter

        // Customize the font of other views
        var view : TextView = findViewById(R.id.tvSimNo)
        view.typeface = font
        view = findViewById(R.id.tvIdType)
        view.typeface = font
        var tiView : TextInputLayout = findViewById(R.id.tiIdNo)
        tiView.typeface = font
        tiView = findViewById(R.id.tiCustomerName)
        tiView.typeface = font
        tiView = findViewById(R.id.tiCity)
        tiView.typeface = font
        var btnView : Button = findViewById(R.id.btnClear)
        btnView.typeface = font
        btnView = findViewById(R.id.btnActivate)
        btnView.typeface = font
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
     * OnPostResume
     * Handling the confirmation dialog
     */
    override fun onPostResume() {
        super.onPostResume()
        // The dialog is shown here rather than inside the permission callback, so it waits until
        // the activity has resumed. The flag is cleared whether or not it was set.
        if (confirmPending) {
            val fragment = SendSmsDialog.newInstance("9877", smsCode.toString(), getString(R.string.dialog_confirm_title),
                smsMessage.toString(), getString(R.string.msg_sms_request_sent))
            fragment.show(supportFragmentManager, "confirm")
        }
        confirmPending = false
    }

    /**
     * Handling the permissions reply
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The last code answered; the camera retry below asks again with its own code.
        lastRequestCode = requestCode
        when (requestCode) {
            1 -> {
                // A grant only raises the flag; the dialog itself appears in onPostResume with the
                // stored smsCode and smsMessage.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    confirmPending = true
                } else {
                    // On denial, an indefinite Snackbar explains the reason. Its OK action asks
                    // again with code 1, so the next reply returns to this branch.
                    Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_sms_permission_reason),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.dialog_btn_ok) { ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.SEND_SMS), 1) }
                        .show()
                }
            }
            else -> {
                // Every code other than 1 is handled as a camera reply. On a grant, the scanner is
                // launched with that same code so onActivityResult can fill the SIM (2) or ID (3)
                // field.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val barcodeIntent = Intent(this, BarcodeScannerActivity::class.java)
                    startActivityForResult(barcodeIntent, requestCode)
                } else {
                    // Asks for the camera again with the original code, so the SIM or ID target
                    // survives repeated denials.
                    Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_camera_permission_reason),
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_btn_ok) { ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.CAMERA), requestCode) }.show()
                }
            }
        }
    }
}
