/*
 * Collects a phone number, a unit amount and a password, checks them, and joins them into a USSD
 * dial string for a unit or bill transfer. onCreate picks the dial prefix and the title from the
 * "target" extra. The transfer button first shows a confirmation with the totals, and only its OK
 * runs submitTransfer, which validates the fields and builds ussdCode. ussdCode is kept in the
 * saved state so onRequestPermissionsResult can still dial it after recreation. A contact picker
 * started with request code 5 fills the number field with a stripped phone number.
 */
package com.belmelia.salesservices

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.utility.DeviceUtils

import java.util.Locale

class UnitTransferActivity : BaseActivity(),
    View.OnClickListener {
    private var gsm: EditText? = null
    private var units: EditText? = null
    private var password: EditText? = null
    /**
     * Set once in onCreate and put at the front of every composed dial string.
     */
    private var dialPrefix: String? = null
    /**
     * Last composed dial string; null until submitTransfer succeeds or a saved state restores it.
     */
    private var ussdCode: String? = null
    private val CALL_PERMISSION_REQUEST_CODE = 1

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so the dial string survives activity recreation and onRequestPermissionsResult can
        // still read it.
        outState.putString("ussdCode", ussdCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unit_transfer)
        // Null on a fresh start; otherwise the value written by onSaveInstanceState.
        ussdCode = savedInstanceState?.getString("ussdCode")
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        val toolbar =
            findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        val title =
            toolbar.findViewById<View>(R.id.tvTitle) as TextView
        val typefaceTitle = Typeface.createFromAsset(assets,
            "fonts/appfont.otf")
        title.setTypeface(typefaceTitle)
        val font = Typeface.createFromAsset(assets,
            "fonts/appfont.otf")
        gsm = findViewById<View>(R.id.etGsm) as EditText
        // Puts the cursor after any text already in the field.
        gsm!!.setSelection(gsm!!.getText().length)
        gsm!!.requestFocus()
        units = findViewById<View>(R.id.etUnits) as EditText
        password = findViewById<View>(R.id.etPassword) as EditText
        var inputLayout =
            findViewById<View>(R.id.tiUnits) as TextInputLayout
        inputLayout.setTypeface(font)
        inputLayout = findViewById<View>(R.id.tiPassword) as TextInputLayout
        inputLayout.setTypeface(font)
        var button =
            findViewById<View>(R.id.btnClear) as Button
        button.setTypeface(font)
        button = findViewById<View>(R.id.btnTransfer) as Button
        button.setTypeface(font)
        val target = intent.getStringExtra("target")
        // Only the exact string "1" selects the first prefix; any other value, or a missing extra,
        // falls to the bill transfer prefix.
        if (target == "1") {
            dialPrefix = "tel:*123*"
            title.setText(R.string.title_activity_transfer)
        } else {
            dialPrefix = "tel:*124*"
            title.setText(R.string.item_transfer_bill)
        }
    }

    private fun submitTransfer() {
        // Reset errors.
        gsm!!.error = null
        units!!.error = null
        password!!.error = null

        // Read the entered values.
        val gsmValue = gsm!!.text.toString()
        val unitsValue = units!!.text.toString()
        val passwordValue = password!!.text.toString()
        // Every check runs, so all failing fields show their errors at once; each failure
        // overwrites focusView, so a GSM error wins over units and units over password.
        var cancel = false
        var focusView: View? = null

        // The password is required.
        if (TextUtils.isEmpty(passwordValue)) {
            password!!.error = getString(R.string.error_field_required)
            focusView = password
            cancel = true
        }

        // The units amount is required and must be between 10 and 500.
        if (TextUtils.isEmpty(unitsValue)) {
            units!!.error = getString(R.string.error_field_required)
            focusView = units
            cancel = true
        } else {
            // Text that is not a whole number, such as "12.5", counts as 0 and is refused.
            val numericValue = unitsValue.toIntOrNull() ?: 0
            // The bounds are inclusive, so "10" and "500" pass while "9" and "501" are refused.
            if (numericValue < 10 || numericValue > 500) {
                units!!.error = getString(R.string.error_units_amount)
                focusView = units
                cancel = true
            }
        }

        // The GSM number is required and must be a valid local or international number.
        if (TextUtils.isEmpty(gsmValue)) {
            gsm!!.error = getString(R.string.error_field_required)
            focusView = gsm
            cancel = true
        } else if (gsmValue.startsWith("71") && gsmValue.length != 9) {
            gsm!!.error = getString(R.string.error_invalid_gsm)
            focusView = gsm
            cancel = true
        } else if (gsmValue.startsWith("967") && gsmValue.length != 12) {
            gsm!!.error = getString(R.string.error_invalid_gsm)
            focusView = gsm
            cancel = true
        } else if (!gsmValue.startsWith("96771") && !gsmValue.startsWith("71")) {
            gsm!!.error = getString(R.string.error_invalid_gsm)
            focusView = gsm
            cancel = true
        }
        if (cancel) {
            // There was an error; don't attempt the transfer and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // With dialPrefix "tel:*123*", password "1234", number "712345678" and units "50",
            // this yields "tel:*123*1234*712345678*50".
            ussdCode = dialPrefix + passwordValue + "*" + gsmValue + "*" + unitsValue
            // The composed code is shown in a toast, then handed to DeviceUtils.dialUssd along
            // with CALL_PERMISSION_REQUEST_CODE.
            Toast.makeText(this, ussdCode, Toast.LENGTH_SHORT).show()
            DeviceUtils.dialUssd(this, CALL_PERMISSION_REQUEST_CODE, ussdCode!!)
        }
    }

    /*
     * @see Activity#onOptionsItemSelected
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The toolbar's up arrow, enabled in onCreate, closes the screen with the reverse of the
        // opening transition.
        if (itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same exit animation as the up arrow, so both ways back look alike.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Code 5 matches the contact picker started in openContacts; a cancelled pick leaves the
        // number field unchanged.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            val contactData = intent!!.data
            val cursor = contentResolver.query(contactData!!,
                arrayOf<String>(ContactsContract.CommonDataKinds.Phone.NUMBER),
                null,
                null,
                null)
            // Only the first row of the result is read.
            cursor!!.moveToFirst()
            val number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            cursor.close()
            // Strips formatting, so "+967 (71) 234-5678" becomes "967712345678", which passes the
            // GSM checks in submitTransfer.
            val phone = number.replace("+", "")
                .replace("(", "")
                .replace(")", "")
                .replace(" ", "")
                .replace("-", "")
            gsm?.setText(phone)
            gsm?.requestFocus()
        }
    }

    fun openContacts(view: View) {
        try {
            // Asks for a contact of the phone-number type; the chosen row comes back in
            // onActivityResult with request code 5.
            val intent = Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"))
            intent.setDataAndType(Uri.parse("content://contacts"),
                ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
            startActivityForResult(intent, 5)
        } catch (e: Exception) {
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btnClear) {
            gsm!!.setText("")
            units!!.setText("")
            password!!.setText("")
        } else if (id == R.id.btnTransfer) {
            // When either the number or the units field is empty, nothing happens: no dialog and
            // no validation.
            if (gsm!!.text.toString().length > 0 && units!!.text.toString().length > 0) {
                // Converting through Float lets "12.5" count as 12 for the totals shown in the
                // dialog.
                val totalUnits = units!!.text.toString().toFloat().toInt()
                // Builds the Arabic confirmation text with the number, the units, the total units
                // and the total amount. The amount is the units times the stored "tax_value", or 0
                // when none is stored; for example, 100 units at "2.5" shows 250.00.
                val message = StringBuilder()
                    .append("سيتم تحويل الوحدات التالية إلى ")
                    .append(gsm!!.text.toString()).append("\n")
                    .append("\n")
                    .append(units!!.text.toString()).append(" وحدة")
                    .append("\n")
                    .append("\n")
                    .append("إجمالي الوحدات = ")
                    .append(String.format(Locale.US, "%.2f وحدة", totalUnits.toFloat()))
                    .append("\n")
                    .append("إجمالي المبلغ = ")
                    .append(String.format(Locale.US,
                        "%.2f ريال",
                        totalUnits * (PreferenceStore(this).getString("tax_value") ?: "0").toFloat()))
                    .append("\n")
                    .append("\n")
                    .append("المتابعة ؟")
                // Only the OK button runs submitTransfer, so validation and dialing come after
                // confirmation; cancel just closes the dialog.
                val dialog = AlertDialog.Builder(this)
                    .setTitle("رسالة تأكيد")
                    .setMessage(message.toString())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which -> submitTransfer() })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                // The message view can be looked up only after show(), so it is enlarged here and
                // skipped if it is not found.
                val text = dialog.findViewById<View>(android.R.id.message) as TextView?
                text?.textSize = 18.0f
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
            grantResults: IntArray) {
        // Reacts to the first entry of grantResults whatever the request code; an empty result
        // counts as a refusal and shows the reason toast.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Permission to place calls is missing. Show rationale and request permission
                Snackbar.make(findViewById<View>(R.id.root_layout),
                    getString(R.string.msg_call_permission_reason), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.dialog_btn_ok, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Asks for CALL_PHONE again with the same request code, so the answer
                            // comes back to this method.
                            ActivityCompat
                                .requestPermissions(this@UnitTransferActivity,
                                    arrayOf(Manifest.permission.CALL_PHONE),
                                    CALL_PERMISSION_REQUEST_CODE)
                        }
                    })
                    .show()
            }
            // Dial the USSD code
            val callIntent = Intent(Intent.ACTION_CALL, Uri.parse(ussdCode!! + Uri.encode("#")))
            // ussdCode gets a trailing "#" encoded as "%23", so the example code becomes
            // "tel:*123*1234*712345678*50%23".
            startActivity(callIntent)
        } else {
            Toast.makeText(this,
                getString(R.string.msg_call_permission_reason),
                Toast.LENGTH_LONG)
                .show()
        }
    }
}
