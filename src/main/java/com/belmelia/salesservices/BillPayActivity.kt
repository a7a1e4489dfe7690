/*
 * Lets the user pay a bill for a phone number or a code by entering units and a password,
 * confirming a computed amount, then passing a USSD string to UssdDialogFragment. onCreate wires
 * the views and fonts with number mode preselected, and onRadioClicked switches between number and
 * code mode. openContacts and onActivityResult fill the number field from a picked contact. The
 * pay button opens a confirmation dialog whose OK runs submitPayment, which validates all three
 * fields before building the USSD string and showing the fragment; a granted permission result
 * also calls submitPayment.
 */
package com.belmelia.salesservices

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.InputFilter
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import com.belmelia.salesservices.dialog.UssdDialogFragment
import com.belmelia.salesservices.network.PreferenceStore

import java.util.Locale

class BillPayActivity : BaseActivity() {

    /**
     * Request code used when the Snackbar action asks for CALL_PHONE again; the contact picker
     * uses 2 instead, and only 2 is checked in onActivityResult.
     */
    private val requestCode = 1
    private lateinit var radioCode: RadioButton
    private lateinit var radioGsm: RadioButton
    private lateinit var etGsmCode: EditText
    private lateinit var etUnits: EditText
    private lateinit var etPassword: EditText
    /**
     * Assigned only in submitPayment, after every field has passed validation.
     */
    private lateinit var ussdCode: String

    /**
     * These three hold the field text captured at the start of submitPayment; the lateinit ones
     * cannot be read before it has run once.
     */
    private lateinit var gsmOrCode: String
    private lateinit var unitsText: String
    private var password: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_pay)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        // Setup Toolbar
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        val ab = supportActionBar
        // The !! relies on setSupportActionBar above having installed an action bar.
        ab!!.setDisplayHomeAsUpEnabled(true)
        ab.setDisplayShowTitleEnabled(false)
        // radio buttons
        radioCode = findViewById(R.id.radio_code)
        radioGsm = findViewById(R.id.radio_gsm)

        // set edit texts & buttons
        etGsmCode = findViewById(R.id.etGsmCode_BillPay)
        etUnits = findViewById(R.id.etUnits)
        etPassword = findViewById(R.id.etPassword)

        val clearBtn = findViewById<Button>(R.id.btnClear)
        val payBtn = findViewById<Button>(R.id.btnPay)
        // Number mode is the default, so the field starts with the GSM prefix and the cursor after
        // it, the same state onRadioClicked restores for number mode.
        etGsmCode.setText(R.string.prefix_gsm)
        etGsmCode.setSelection(etGsmCode.text.length)

        // request focus on etGsmCode_billpay
        etGsmCode.requestFocus()
        val typeface = Typeface.createFromAsset(this.assets, "fonts/appfont.otf")

        radioGsm.isChecked = true
        radioGsm.setTypeface(typeface)
        radioCode.setTypeface(typeface)
        (mToolbar.findViewById(R.id.tvTitle) as TextView).typeface = typeface // set custom font
        (findViewById<View>(R.id.tiUnits) as TextInputLayout).typeface = typeface // set custom font
        (findViewById<View>(R.id.tiPassword) as TextInputLayout).typeface = typeface // set custom font
        payBtn.setTypeface(typeface)
        clearBtn.setTypeface(typeface)
    }

    /**
     * Takes a View, so it is called from the layout's click handler; request code 2 routes the
     * picked contact to onActivityResult, and any exception while launching is caught, so nothing
     * happens if no picker can start.
     */
    fun openContacts(view: View) {
        try {
            val intent = Intent(
                Intent.ACTION_PICK,
                Uri.parse("content://contacts")
            )
            intent.setDataAndType(
                Uri.parse("content://contacts"),
                ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            )
            startActivityForResult(intent, 2)
        } catch (e: Exception) {
        }
    }

    /**
     * Clear empties all three fields, including the GSM prefix, so the number field is left blank
     * in either mode.
     */
    fun onClick(view: View) {
        if (view.id == R.id.btnClear) {
            etGsmCode.setText("")
            etUnits.setText("")
            etPassword.setText("")
        } else if (view.id == R.id.btnPay) {
            // Only ask for confirmation when both the number/code and the units are filled in.
            if (etGsmCode.text.length <= 0 || etUnits.text.length <= 0) return

            // Show YES/NO dialog to confirm
            var dialogMessage: String
             // The confirmation text opens with a number label or a code label, chosen by which
             // radio button is checked.
             dialogMessage = "سيتم سداد فاتورة " + (if (radioGsm.isChecked)
                "الرقم "
            else
                "الكود ")
            dialogMessage += etGsmCode.text.toString() + "\n" + "\n"
            // Units are parsed as a float and truncated, e.g. "12.7" becomes 12, shown as "12.00"
            // and used for the amount below.
            var units = etUnits.text.toString().toFloat()
            var wholeUnits = units.toInt()
            dialogMessage += "\n" + "إجمالي الوحدات = " + String.format(Locale.US, "%.2f وحدة", wholeUnits.toFloat()) + "\n"
            val ps = PreferenceStore(this)
            // tax calculation
            var taxValue = ps.getString("tax_value")
            // A missing tax_value counts as 0, giving an amount of 0.00; with tax_value "1.5" and
            // 12 units the dialog shows 18.00.
            var amount = wholeUnits * (taxValue ?: "0").toFloat()
            dialogMessage += "إجمالي المبلغ = " + String.format(Locale.US, "%.2f ريال", amount) + "\n" + "\n" + "المتابعة ؟"
            // Cancel submits nothing; OK runs submitPayment, which validates the fields again and
            // may still reject them.
            val alert: AlertDialog = AlertDialog.Builder(this)
                .setTitle("رسالة تأكيد")
                .setMessage(dialogMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok) { dialog, whichButton ->
                    submitPayment()
                }
                .setNegativeButton(android.R.string.cancel, null).show()
            // The message view only exists once show() has run, so the text size is changed
            // afterwards.
            alert.findViewById<TextView>(android.R.id.message)?.textSize = 18f
        }
    }

    /**
     * Acts only on the button that became checked: code mode clears the field, allows 20
     * characters and hides the contact picker; number mode restores the prefix with the cursor at
     * its end, allows 12 characters and shows the picker.
     */
    fun onRadioClicked(view: View) {
        val checked = (view as RadioButton).isChecked
        when (view.getId()) {
            R.id.radio_code -> if (checked) {
                etGsmCode.setText(null)
                etGsmCode.filters = arrayOf(InputFilter.LengthFilter(20))
                val contactPicker = findViewById<ImageButton>(R.id.ib_contact_picker)
                contactPicker.visibility = View.GONE
            }
            R.id.radio_gsm -> if (checked) {
                etGsmCode.setText(getString(R.string.prefix_gsm))
                etGsmCode.setSelection(etGsmCode.text.length)
                etGsmCode.filters = arrayOf(InputFilter.LengthFilter(12))
                val contactPicker = findViewById<ImageButton>(R.id.ib_contact_picker)
                contactPicker.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Checks run in the order password, units, number or code; each failure overwrites focusView,
     * so the last failing check wins focus, e.g. empty units plus an empty number field focuses
     * the number field.
     */
    private fun submitPayment() {
        // Reset errors.
        etGsmCode.error = null
        etUnits.error = null
        etPassword.error = null

        var cancel = false
        var focusView: View? = null

        gsmOrCode = etGsmCode.text.toString()
        unitsText = etUnits.text.toString()
        password = etPassword.text.toString()

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            etPassword.error = getString(R.string.error_field_required)
            focusView = etPassword
            cancel = true
        }

        // Check for a valid amount.
        if (TextUtils.isEmpty(unitsText)) {
            etUnits.error = getString(R.string.error_field_required)
            focusView = etUnits
            cancel = true
        } else if ((unitsText.toIntOrNull() ?: 0) < 10 || unitsText.toInt() > 500) {
            etUnits.error = getString(R.string.error_units_amount)
            focusView = etUnits
            cancel = true
        }

        // Check for a valid gsm code
        if (TextUtils.isEmpty(gsmOrCode)) {
            etGsmCode.error = getString(R.string.error_field_required)
            focusView = etGsmCode
            cancel = true
        } else if (radioGsm.isChecked && gsmOrCode.length < 9) {
            etGsmCode.error = getString(R.string.error_invalid_gsm)
            focusView = etGsmCode
            cancel = true
        }

        // Every branch that sets cancel also sets focusView, so the !! below cannot fail.
        if (cancel) {
            // There was an error; don't attempt payment and focus the first form field with an error.
            focusView!!.requestFocus()
        } else {
            // Payment code *160*6*UUUnitsss*GSM/code*Password
            ussdCode = "*160*6*" + "UUUnitsss*" + gsmOrCode + "*" + password
            // The fragment receives the entered units under "ussdCalls", the built string under
            // "ussdCode", an 8000 delay interval and the operation type, through its arguments
            // bundle.
            val ussdDialog = UssdDialogFragment.newInstance()
            val args = Bundle()
            args.putString("ussdCalls", unitsText)
            args.putBoolean("useUnitsCategories", false)
            args.putInt("delayInterval", 8000)
            args.putString("ussdCode", ussdCode)
            args.putString("operationType", "تحويل")
            ussdDialog.arguments = args
            ussdDialog.show(
                supportFragmentManager,
                "fragment_execute_ussd_dialog"
            )
        }
    }

    /**
     * Does not check the request code: any granted first result ends in submitPayment, and if
     * CALL_PHONE is still not granted an indefinite Snackbar also offers to ask for it with
     * requestCode 1; an empty or denied result only shows a Toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // If request is cancelled, the result arrays are empty
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                Snackbar.make(
                    findViewById(R.id.root_layout),
                    getString(R.string.msg_call_permission_reason),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(
                        R.string.dialog_btn_ok
                    ) { // Request the permission
                        ActivityCompat.requestPermissions(
                            (this@BillPayActivity), arrayOf(Manifest.permission.CALL_PHONE),
                            this@BillPayActivity.requestCode
                        )
                    }
                    .show()
            }
            submitPayment()
        } else {
            // Permission denied
            Toast.makeText(
                this,
                getString(R.string.msg_call_permission_reason),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // check for the result
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // get the returned data
            val uri = data!!.data
            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)

            // query the data
            val cursor = contentResolver.query(uri!!, projection, null, null, null)
            // Only the first row of the query is read.
            cursor!!.moveToFirst()

            // column index of the phone number
            val phoneIndex = cursor.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.NUMBER
            )

            // get the user's phone number
            var phone = cursor.getString(phoneIndex)

            // remove +, (, ), spaces and dashes from the number
            phone = phone.replace("+", "").replace("(", "").replace(")", "").replace(" ", "")
                .replace("-", "")

            // get the edit text from the layout
            val gsmField = findViewById<EditText>(R.id.etGsmCode_BillPay)

            // get the gsm
            gsmField.setText(phone)
            gsmField.requestFocus()

            // close cursor
            cursor.close()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the reverse of the entry animation set in onCreate.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's home button finishes the screen with the same reverse animation as
            // back.
            finish()
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
