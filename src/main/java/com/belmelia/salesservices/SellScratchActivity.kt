/*
 * Runs a screen for selling scratch units to a phone number or a code, entered in one field.
 * Checkbox clicks keep a list of the chosen unit labels and a running total in sync. Sell shows a
 * confirmation built from that list and a stored price, and its OK button calls submitSale.
 * submitSale validates the inputs, builds a USSD string and passes it with the unit list to
 * UssdDialogFragment, then resets the choices. The contact picker and the radio buttons both
 * rewrite the number field, so they share it with the validation in submitSale.
 */
package com.belmelia.salesservices

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds
import android.text.InputFilter
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import java.util.Locale

import com.belmelia.salesservices.dialog.UssdDialogFragment
import com.belmelia.salesservices.network.PreferenceStore

/**
 * The layout must bind onClick, onRadioClicked, onCheckboxClicked and openContacts, because these
 * public methods are only reached as view click handlers.
 */
class SellScratchActivity : BaseActivity() {

    /**
     * This is the request code sent with the CALL_PHONE permission request from the snackbar
     * action. It differs from the literal 2 used for the contact picker result.
     */
    private val requestCode = 1
    /**
     * Holds the text labels of the checked unit boxes, in the order they were checked. A label is
     * removed when its box is unchecked, and the list is emptied by Clear and after each submitted
     * sale.
     */
    private val selectedUnits = ArrayList<String>()
    /**
     * This is rebuilt from scratch on each submitSale call, so earlier sales never add to it.
     */
    private var ussdCode: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_scratch)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val toolbarTitle =
            findViewById<TextView>(R.id.tvTitle)
        val titleFont = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        toolbarTitle.typeface = titleFont
        // Number mode is selected at start, so the field is filled with the GSM prefix and the
        // cursor is placed after it, ready for the rest of the number.
        val radioGsmButton = findViewById<RadioButton>(R.id.radio_gsm)
        radioGsmButton.isChecked = true
        findViewById<EditText>(R.id.etGsmCode_SellScratch).setText(R.string.prefix_gsm)
        findViewById<EditText>(R.id.etGsmCode_SellScratch).setSelection(findViewById<EditText>(R.id.etGsmCode_SellScratch).text.length)
        findViewById<EditText>(R.id.etGsmCode_SellScratch).requestFocus()
        val typeFace = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        findViewById<RadioButton>(R.id.radio_code).typeface = typeFace
        findViewById<RadioButton>(R.id.radio_gsm).typeface = typeFace
        findViewById<TextView>(R.id.tvUnitClass).typeface = typeFace
        findViewById<TextInputLayout>(R.id.tiPassword).typeface= typeFace
        findViewById<Button>(R.id.btnClear).typeface = typeFace
        findViewById<Button>(R.id.btnSell).typeface = typeFace
    }


    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The screen is finished first, then the reverse slide animation is applied to
                // that closing transition. onBackPressed does the same.
                finish()
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                return true
            }

            else ->
                return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(reqCode: Int, resCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resCode, data)

        // Request code 2 matches the startActivityForResult call in openContacts.
        if (reqCode == 2) {
            if (resCode == Activity.RESULT_OK) {
                val uri = data!!.data
                val projection = arrayOf(CommonDataKinds.Phone.NUMBER)

                val cursor = contentResolver.query(uri!!, projection, null, null, null)
                cursor!!.moveToFirst()

                val column = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER)
                var number = cursor.getString(column)

                cursor.close()

                // Formatting characters are stripped so the number can pass the digit and prefix
                // checks. For example, "+967 (71) 234-5678" becomes "967712345678".
                number = number.replace("+", "")
                number = number.replace("(", "")
                number = number.replace(")", "")
                number = number.replace(" ", "")
                number = number.replace("-", "")
                findViewById<EditText>(R.id.etGsmCode_SellScratch).setText(number)
                findViewById<EditText>(R.id.etGsmCode_SellScratch).requestFocus()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // The snackbar appears only when the first result was granted but CALL_PHONE is still not
        // held. Its OK action asks for CALL_PHONE again with this activity's requestCode field.
        // Any other result shows the reason as a toast.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CALL_PHONE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                Snackbar.make(
                    findViewById(R.id.root_layout),
                    getString(R.string.msg_call_permission_reason),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(R.string.dialog_btn_ok) {
                        androidx.core.app.ActivityCompat.requestPermissions(
                            this@SellScratchActivity,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            this@SellScratchActivity.requestCode
                        )
                    }.show()
            }
        } else {
            Toast.makeText(this, getString(R.string.msg_call_permission_reason), Toast.LENGTH_LONG)
                .show()

        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.btnClear -> {
                findViewById<EditText>(R.id.etGsmCode_SellScratch).setText("")
                findViewById<EditText>(R.id.etPassword).setText("")
                // Clear resets the list, the total and all five checkboxes together, so the list
                // and the shown total start again from zero.
                selectedUnits.clear()
                findViewById<TextView>(R.id.tvTotalUnits).text = "0"
                findViewById<CheckBox>(R.id.class1).isChecked = false
                findViewById<CheckBox>(R.id.class2).isChecked = false
                findViewById<CheckBox>(R.id.class3).isChecked = false
                findViewById<CheckBox>(R.id.class4).isChecked = false
                findViewById<CheckBox>(R.id.class5).isChecked = false
            }
            R.id.btnSell -> {
                // The confirmation is skipped silently unless the number field has text and at
                // least one unit is chosen.
                if (findViewById<EditText>(R.id.etGsmCode_SellScratch).text.toString().isNotEmpty() && selectedUnits.size>0) {
                    var unitsSum = 0
                    val message = StringBuilder()
                    message.append("سيتم بيع الكروت التالية إلى ")
                        .append(findViewById<EditText>(R.id.etGsmCode_SellScratch).text.toString())
                        .append("\n")
                        .append("\n")
                    for (unit in selectedUnits) {
                        if (unit.isNotEmpty()) {
                            // Each label is truncated to a whole number before it is summed, so
                            // "2.5" counts as 2.
                            unitsSum += unit.toFloat().toInt()
                            message.append("* ").append("(" + " كرت").append(unit).append(")")
                                .append("\n")
                        }
                    }
                    message.append("\n")
                        .append("إجمالي الوحدات = ")
                        .append(String.format(Locale.US, "%.2f وحدة", unitsSum.toFloat()))
                        .append("\n")
                        .append("إجمالي المبلغ = ")
                    // The stored "tax_value" is used as the price per unit and defaults to "0"
                    // when absent. For example, units "5" and "10" with a tax_value of "1.5" give
                    // 15 units and a total of 22.50.
                    val price = PreferenceStore(this).getString("tax_value") ?: "0"
                    val totalPrice=unitsSum.toFloat() * price.toFloat()
                    message
                        .append(String.format(Locale.US, "%.2f ريال", totalPrice)).append("\n")
                        .append("\n")
                        .append("المتابعة ؟")
                    val dialog=androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle("رسالة تأكيد")
                        .setMessage(message.toString())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            submitSale()
                        }
                        .setNegativeButton(android.R.string.cancel,null)
                        .show()
                    // The message view only exists once show() has run, so the text size is
                    // changed after the dialog is shown.
                    dialog.findViewById<TextView>(android.R.id.message)?.textSize=18f
                }
            }
        }
    }

    private fun submitSale() {
        // Old errors are cleared first, so only the problems found in this pass are shown.
        findViewById<EditText>(R.id.etGsmCode_SellScratch).error = null
        findViewById<EditText>(R.id.etPassword).error = null

        password = findViewById<EditText>(R.id.etPassword).text.toString()
        var cancel = false
        var focusView: View? = null
        if (TextUtils.isEmpty(password)) {
            findViewById<EditText>(R.id.etPassword).error = getString(R.string.error_field_required)
            focusView = findViewById(R.id.etPassword)
            cancel = true
        }

        // The number is checked after the password, so when both are invalid the number field is
        // the one that gets focus.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etGsmCode_SellScratch).text.toString())) {
            findViewById<EditText>(R.id.etGsmCode_SellScratch).error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(R.id.etGsmCode_SellScratch)
            cancel = true
        } else if (findViewById<RadioButton>(R.id.radio_gsm).isChecked) {
            // accepts 9-digit numbers starting with 71 or 12-digit numbers starting with 96771
            if ((findViewById<EditText>(R.id.etGsmCode_SellScratch).text.startsWith("71") && findViewById<EditText>(R.id.etGsmCode_SellScratch).text.length != 9)
                || (findViewById<EditText>(R.id.etGsmCode_SellScratch).text.startsWith("967") && findViewById<EditText>(R.id.etGsmCode_SellScratch).text.length != 12)
                || !(findViewById<EditText>(R.id.etGsmCode_SellScratch).text.startsWith("96771") || findViewById<EditText>(R.id.etGsmCode_SellScratch).text.startsWith("71"))
            ) {
                findViewById<EditText>(R.id.etGsmCode_SellScratch).error =
                    getString(R.string.error_invalid_gsm)
                focusView = findViewById(R.id.etGsmCode_SellScratch)
                cancel = true
            }
        }




        if (selectedUnits.isNotEmpty() && !cancel) {


            // The first two branches produce the same prefix. Only when neither radio button is
            // checked does the code start with "*160*" alone.
            ussdCode = if (findViewById<RadioButton>(R.id.radio_gsm).isChecked) {
                "*160*2*"
            } else if (findViewById<RadioButton>(R.id.radio_code).isChecked) {
                "*160*2*"
            } else {
                "*160*"
            }

            // The literal is inserted as written. The result has the form prefix + "UUUnitsss" +
            // "*" + number + "*" + password.
            val unitType = "UUUnitsss"
            ussdCode += unitType
            ussdCode += "*"
            ussdCode += findViewById<EditText>(R.id.etGsmCode_SellScratch).text.toString()
            ussdCode += "*"
            ussdCode += password
            val dialog = UssdDialogFragment.newInstance()
            val args = Bundle()
            // The unit labels go to the dialog as one comma-joined string, for example "5,10". The
            // dialog also gets an 8000 value as "delayInterval".
            args.putString("ussdCalls", selectedUnits.joinToString(","))
            args.putBoolean("useUnitsCategories", false)
            args.putInt("delayInterval", 8000)
            args.putString("ussdCode", ussdCode)
            args.putString("operationType", "تحويل")
            dialog.arguments=args
            dialog.show(supportFragmentManager, "fragment_execute_ussd_dialog")

            // reset choices
            selectedUnits.clear()
            findViewById<TextView>(R.id.tvTotalUnits).text = "0"
            findViewById<CheckBox>(R.id.class1).isChecked = false
            findViewById<CheckBox>(R.id.class2).isChecked = false
            findViewById<CheckBox>(R.id.class3).isChecked = false
            findViewById<CheckBox>(R.id.class4).isChecked = false
            findViewById<CheckBox>(R.id.class5).isChecked = false

        } else if (focusView != null) {
            focusView.requestFocus()
        } else {
            Toast.makeText(this, R.string.error_select_scratch, Toast.LENGTH_SHORT).show()
        }
    }

    fun openContacts(v: View) {
        // If launching the picker throws, the exception is caught and nothing else happens.
        try {
            val intent = Intent("android.intent.action.PICK", Uri.parse("content://contacts"))
            intent.setDataAndType(Uri.parse("content://contacts"), CommonDataKinds.Phone.CONTENT_TYPE)
            startActivityForResult(intent, 2)
        } catch (ex: Exception) {
        }
    }

    fun onRadioClicked(view: View) {
        val checked = (view as RadioButton).isChecked
        when (view.getId()) {
            R.id.radio_code ->
                if (checked) {
                    // Code mode empties the field, allows up to 20 characters and hides the
                    // contact picker. A code typed here skips the GSM format checks in submitSale.
                    findViewById<EditText>(R.id.etGsmCode_SellScratch).setText(null)
                    findViewById<EditText>(R.id.etGsmCode_SellScratch).setFilters(
                        arrayOf<InputFilter>(
                            InputFilter.LengthFilter(
                                20
                            )
                        )
                    )
                    findViewById<ImageButton>(R.id.ib_contact_picker).visibility = View.GONE
                }
            R.id.radio_gsm ->
                if (checked) {
                    findViewById<EditText>(R.id.etGsmCode_SellScratch).setText(getString(R.string.prefix_gsm))
                    findViewById<EditText>(R.id.etGsmCode_SellScratch).setSelection(findViewById<EditText>(R.id.etGsmCode_SellScratch).text.length)
                    // Number mode restores the prefix and allows up to 12 characters, the length
                    // of the longest number submitSale accepts.
                    findViewById<EditText>(R.id.etGsmCode_SellScratch).setFilters(
                        arrayOf<InputFilter>(
                            InputFilter.LengthFilter(
                                12
                            )
                        )
                    )
                    findViewById<ImageButton>(R.id.ib_contact_picker).visibility = View.VISIBLE
                }
        }
    }

    fun onCheckboxClicked(view: View) {
        // The running total is read back from the TextView and is not kept in a field. Clear and
        // submitSale reset it to "0" so that this parse keeps working.
        if (findViewById<TextView>(R.id.tvTotalUnits).text.toString().length > 0) {
            val isChecked = (view as CheckBox).isChecked
            val valueAsString = view.text.toString()
            var value = findViewById<TextView>(R.id.tvTotalUnits).text.toString()
                .toFloat()
            if (isChecked) {
                // The checkbox label is both the amount added and the entry stored in the list.
                // For example, a total of "0" plus a box labelled "5" shows "5.0".
                value += valueAsString.toFloat()

                selectedUnits.add(valueAsString)
            } else {
                value -= valueAsString.toFloat()
                // Only the first matching label is removed, so two boxes with the same label each
                // take away one entry.
                val index = selectedUnits.indexOf(valueAsString)
                if (index > -1) {
                    selectedUnits.removeAt(index)
                }
            }
            findViewById<TextView>(R.id.tvTotalUnits).text = String.format("%s", value)
        }
    }
}
