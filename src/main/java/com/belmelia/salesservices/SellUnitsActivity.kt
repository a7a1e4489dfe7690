/*
 * Builds a screen for selling units to a phone number or a code, and hands the resulting dial
 * string to UssdDialogFragment. The unit choices come from a JSON string in Firebase Remote Config
 * and become checkboxes tagged "EvoTypeTag" plus the JSON key. Ticking a box adds its label to
 * selectedUnits and updates the running total shown in tvTotalUnits. Sell shows a confirmation and
 * then submitSale validates the fields, builds the code, opens the dialog and resets the
 * selection. Clear, submitSale and the checkbox handler all depend on that shared list, the total
 * text and the tag scheme staying in step.
 */
package com.belmelia.salesservices

import android.Manifest
import android.app.Activity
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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.belmelia.salesservices.dialog.UssdDialogFragment
import com.belmelia.salesservices.network.PreferenceStore
import java.util.Locale

class SellUnitsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before loadEvoTypes runs, since loadEvoTypes reads from it and a
     * lateinit read before assignment throws.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Holds checkbox labels in the order they were ticked. Equal labels from different boxes are
     * kept as separate entries.
     */
    private var selectedUnits = ArrayList<String>()
    /**
     * Filled from the password field only when submitSale runs, and used as the last segment of
     * the dial string.
     */
    private var password = ""
    /**
     * Request code for the CALL_PHONE request made from the snackbar. The contact picker uses the
     * literal 2 instead.
     */
    private val requestCode = 1
    /**
     * Starts empty, so Clear does nothing to checkboxes until loadEvoTypes has parsed the remote
     * config.
     */
    private var evoTypeParams: JsonObject = JsonObject()

    /**
     * Click handler for the Sell and Clear buttons, dispatched on the view id.
     */
    fun onClick(view: View) {

        when (view.id) {

            R.id.btnSell -> {

                val gsmEdt = findViewById<EditText>(R.id.etGsmCode_SellUnits)

                // Only a non-empty field and at least one ticked unit lead to the confirmation.
                // Otherwise the tap does nothing, and the detailed errors are shown only by
                // submitSale.
                if (gsmEdt.text.toString().count() > 0 && selectedUnits.size > 0) {

                    var unitsSum = 0f

                    val message: String
                    val sb = StringBuilder()
                    sb.append("سيتم بيع الوحدات التالية إلى ")
                            .append(if (findViewById<RadioButton>(R.id.radio_gsm).isChecked) "الرقم " else "الكود ")
                            .append(findViewById<EditText>(R.id.etGsmCode_SellUnits).text.toString())
                            .append("\n")
                            .append("\n")

                    for (item in selectedUnits) {
                        // Each unit value is summed as it is, so "12.5" adds 12.5. The total amount
                        // below is this sum times the stored tax_value.
                        unitsSum += item.toFloat()
                        sb.append("* ").append(item).append(" وحدة").append("\n")
                    }

                    // Worked example: units "100" and "200" with a stored tax_value of "1.5" show
                    // 300.00 units and 450.00 as the amount. A missing tax_value counts as "0", so
                    // the amount becomes 0.00.
                    sb.append("\n")
                            .append("إجمالي الوحدات = ")
                            .append(String.format(Locale.US, "%.2f وحدة", unitsSum))
                            .append("\n")
                            .append("إجمالي المبلغ = ")
                            .append(String.format(Locale.US, "%.2f ريال", unitsSum * (PreferenceStore(this@SellUnitsActivity).getString("tax_value") ?: "0").toFloat()))
                            .append("\n")
                            .append("\n")
                            .append("المتابعة ؟")

                    message = sb.toString()

                    // The sale goes ahead only from OK. Cancel dismisses the dialog and keeps the
                    // current selection.
                    AlertDialog.Builder(this)
                            .setTitle("رسالة تأكيد")
                            .setMessage(message)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok) { dialog, whichButton ->
                                submitSale()
                            }
                            .setNegativeButton(android.R.string.cancel, null).show().run {
                                // Inside run the receiver is the shown AlertDialog, so this looks
                                // up the dialog's own message view rather than the activity's. The
                                // lookup can be null, hence the safe call.
                                val msg = findViewById<TextView>(android.R.id.message)
                                msg?.textSize = 18f

                            }
                }
            }

            // Empties the number, gift and password fields, the selection and the total, and
            // unticks every generated checkbox through the same tag scheme loadEvoTypes uses.
            R.id.btnClear -> {
                val gsmEdt = findViewById<EditText>(R.id.etGsmCode_SellUnits)
                gsmEdt.setText("")
                val textGiftNumber = findViewById<EditText>(R.id.etGsmCode_SellUnits_Gift)
                textGiftNumber.setText("")

                val textPwd = findViewById<EditText>(R.id.etPassword)
                textPwd.setText("")

                selectedUnits.clear()

                val totalUnitsTxv = findViewById<TextView>(R.id.tvTotalUnits)
                totalUnitsTxv.text = "0.0"

                val checkBoxesLayout = findViewById<LinearLayout>(R.id.checkboxUnitListLinearLayout)

                // Only keys containing "EvoType" have checkboxes, so other entries in the JSON are
                // skipped here just as they are when the boxes are built.
                val views = evoTypeParams.filterKeys { key -> key.contains("EvoType") }

                views.forEach { unit ->

                    val cb = checkBoxesLayout.findViewWithTag<CheckBox>("EvoTypeTag" + unit.key)

                    cb.isChecked = false


                }
            }

        }
    }

    /**
     * Runs from the OK button of the confirmation. It validates the fields, and only if all pass
     * and units are selected does it open the dial dialog and reset the selection.
     */
    private fun submitSale() {
        val gsmEdt = findViewById<EditText>(R.id.etGsmCode_SellUnits)
        val textGiftNumber = findViewById<EditText>(R.id.etGsmCode_SellUnits_Gift)
        val textPwd = findViewById<EditText>(R.id.etPassword)

        // Reset errors.
        gsmEdt.error = null
        textGiftNumber.error = null
        textPwd.error = null

        // The password is read before validation, so the field is stored even when the sale is
        // cancelled.
        password = textPwd.text.toString()

        // Every check runs even after one fails, so all errors show at once. focusView ends on the
        // last failing field, in the order password, number, gift.
        var cancel = false
        var focusView: View? = null

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            textPwd.error = getString(R.string.error_field_required)
            focusView = textPwd
            cancel = true
        }

        // Check for a valid gsm, if the user entered one.
        if (TextUtils.isEmpty(gsmEdt.text.toString())) {
            gsmEdt.error = getString(R.string.error_field_required)
            focusView = gsmEdt
            cancel = true
        } else if (findViewById<RadioButton>(R.id.radio_gsm).isChecked && ((gsmEdt.text.startsWith("71") && gsmEdt.text.length != 9) ||
                (gsmEdt.text.startsWith("967") && gsmEdt.text.length != 12) ||
                !(gsmEdt.text.startsWith("96771") || gsmEdt.text.startsWith("71")))) {
            // In GSM mode, "712345678" (starts with 71, 9 digits) and "967712345678" (starts with
            // 96771, 12 digits) pass. "7123" fails on length, and "96612345678" fails because it
            // starts with neither 96771 nor 71. In code mode only emptiness is checked.
            gsmEdt.error = getString(R.string.error_invalid_gsm)
            focusView = gsmEdt
            cancel = true
        }

        // Check for a valid gift gsm, if the user entered one.
        if (findViewById<CheckBox>(R.id.checkBox_Gift).isChecked) {
            // With the gift box ticked, the gift number must be present and pass the same prefix
            // and length rules as the main number.
            if (!TextUtils.isEmpty(textGiftNumber.text.toString())) {

                if (findViewById<CheckBox>(R.id.checkBox_Gift).isChecked && ((textGiftNumber.text.startsWith("71") && textGiftNumber.text.length != 9) ||
                        (textGiftNumber.text.startsWith("967") && textGiftNumber.text.length != 12) ||
                        !(textGiftNumber.text.startsWith("96771") || textGiftNumber.text.startsWith("71")))) {
                    textGiftNumber.error = getString(R.string.error_invalid_gsm)
                    focusView = textGiftNumber
                    cancel = true
                }
            } else {
                textGiftNumber.error = getString(R.string.error_field_required)
                focusView = textGiftNumber
                cancel = true
            }
        }


        // A field error and an empty selection both lead to the else branch below.
        if (selectedUnits.isNotEmpty() && !cancel) {


            // Example: number 712345678, no gift and password 1234 give
            // "*160*4*UUUnitsss*712345678*1234". With a gift number, that number and another "*"
            // go before the password.
            var ussdCode = "*160*4*"
            ussdCode += "UUUnitsss" + "*"

            ussdCode += findViewById<EditText>(R.id.etGsmCode_SellUnits).text.toString() + "*"

            if (findViewById<CheckBox>(R.id.checkBox_Gift).isChecked) {
                ussdCode += findViewById<EditText>(R.id.etGsmCode_SellUnits_Gift).text.toString() + "*"
            }

            ussdCode += password

            val useUnitCategories = false

            // The value is passed unchanged to the dialog in the bundle under "delayInterval".
            val delayInterval = 8000

            val dialog = UssdDialogFragment.newInstance()

            val dialogBundle = Bundle()
            // Entries are the checkbox labels, so two checked boxes give e.g. "100,200".
            dialogBundle.putString("ussdCalls", selectedUnits.joinToString(separator = ","))
            dialogBundle.putBoolean("useUnitsCategories", useUnitCategories)
            dialogBundle.putInt("delayInterval", delayInterval)
            dialogBundle.putString("ussdCode", ussdCode)
            dialogBundle.putString("operationType", "تحويل")
            dialog.arguments = dialogBundle

            // The bundle keys must match the ones UssdDialogFragment reads. The bundle is set as
            // arguments before show so the fragment has them when created.
            dialog.show(supportFragmentManager, "fragment_execute_ussd_dialog")

            // The selection is reset right after show, so the dialog depends only on the joined
            // string already in its bundle.
            selectedUnits.clear()

            val totalUnitsTxv = findViewById<TextView>(R.id.tvTotalUnits)
            totalUnitsTxv.text = "0.0"

            val checkBoxesLayout = findViewById<LinearLayout>(R.id.checkboxUnitListLinearLayout)

            val views = evoTypeParams.filterKeys { key -> key.contains("EvoType") }

            views.forEach { unit ->

                val cb = checkBoxesLayout.findViewWithTag<CheckBox>("EvoTypeTag" + unit.key)

                cb.isChecked = false


            }

        } else {

            // A field error moves focus to the last failing field. With no field error the only
            // reason to get here is an empty selection, so the toast reports that.
            focusView?.requestFocus() ?: kotlin.run {
                Toast.makeText(this, R.string.error_select_units, Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Shows the gift number row when ticked. When unticked it clears the number, so a hidden value
     * is never validated or sent.
     */
    fun onCheckBoxGiftClicked(view: View) {
        if ((view as CheckBox).isChecked) {
            val layout = findViewById<View>(R.id.gift_LinearLayout)
            layout.visibility = View.VISIBLE
        } else {
            val txtGift = findViewById<EditText>(R.id.etGsmCode_SellUnits_Gift)
            txtGift.setText(null)

            val layout = findViewById<View>(R.id.gift_LinearLayout)
            layout.visibility = View.GONE
        }
    }

    /**
     * Switching mode resets the number field so the text always matches the active input rules.
     */
    fun onRadioClicked(view: View) {
        val checked = (view as RadioButton).isChecked

        when (view.id) {

            R.id.radio_code -> {
                if (checked) {
                    findViewById<EditText>(R.id.etGsmCode_SellUnits).setText(null)
                    // Code mode allows up to 20 characters and hides the contact picker, since a
                    // code is not a contact number.
                    findViewById<EditText>(R.id.etGsmCode_SellUnits).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
                    findViewById<ImageButton>(R.id.ib_contact_picker).visibility = View.GONE
                }
            }

            R.id.radio_gsm -> {
                if (checked) {
                    // GSM mode pre-fills the prefix with the cursor at its end and caps input at
                    // 12 characters, the length of the 967 form accepted by submitSale.
                    findViewById<EditText>(R.id.etGsmCode_SellUnits).setText(getString(R.string.prefix_gsm))
                    findViewById<EditText>(R.id.etGsmCode_SellUnits).setSelection(findViewById<EditText>(R.id.etGsmCode_SellUnits).text.length)
                    findViewById<EditText>(R.id.etGsmCode_SellUnits).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
                    findViewById<ImageButton>(R.id.ib_contact_picker).visibility = View.VISIBLE
                }
            }


        }

    }


    /**
     * Rebuilds the unit checkboxes from the "evo_type_parameters" remote config value and replaces
     * evoTypeParams, which Clear and submitSale then use to find the boxes.
     */
    private fun loadEvoTypes() {

        val parser = Parser.default()
        // The cast to JsonObject throws if the config value is not a JSON object at the top level.
        evoTypeParams = parser.parse(StringBuilder(remoteConfig.getString("evo_type_parameters"))) as JsonObject

        val checkBoxesLayout = findViewById<LinearLayout>(R.id.checkboxUnitListLinearLayout)
        // Old boxes are removed first so repeated calls do not add duplicates.
        checkBoxesLayout.removeAllViewsInLayout()

        val views = evoTypeParams.filterKeys { key -> key.contains("EvoType") }

        views.forEach { unit ->
            val cb = CheckBox(this)
            // The tag is built from the JSON key and the label from the value, so key {"EvoType1":
            // 100} gives tag "EvoTypeTag1" and a box labelled "100".
            cb.tag = "EvoTypeTag" + unit.key
            cb.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            cb.isChecked = false
            cb.visibility = View.VISIBLE
            cb.text = unit.value.toString()
            cb.textSize = 18f
            cb.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            cb.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            // The listener is set in code because these boxes are created at runtime rather than
            // declared in the layout.
            cb.setOnClickListener {
                onCheckboxClicked(it)
            }
            checkBoxesLayout.addView(cb)
        }
    }

    /**
     * Keeps selectedUnits and the displayed total in step with one checkbox toggle. The total is
     * read back from tvTotalUnits, so that text must always parse as a float.
     */
    fun onCheckboxClicked(view: View) {
        if (view.tag.toString().contains("EvoTypeTag")) {

            val cb = view as CheckBox

            val unitValue = cb.text.toString()


            // Example: total "0.0" and ticking "100" gives 100.0. Unticking it then removes the
            // first matching label and shows 0.0.
            val totalUnits = findViewById<TextView>(R.id.tvTotalUnits).text.toString().toFloat()

            val sum: Float =
                    if (cb.isChecked) {
                        // Add.
                        selectedUnits.add(unitValue)
                        totalUnits + unitValue.toFloat() /* unit Value */
                    } else {
                        // Remove.
                        val unitIndex = selectedUnits.indexOf(unitValue)
                        if (unitIndex > -1) {
                            selectedUnits.removeAt(unitIndex)
                        }
                        totalUnits - unitValue.toFloat() /* unit Value */
                    }


            // Float.toString always gives a form like "300.0", which the next toggle can parse
            // again.
            findViewById<TextView>(R.id.tvTotalUnits).text = sum.toString()

        }
    }

    /**
     * Handles the contact picker result and puts the chosen number into the number field.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2 matches the request code used in openContacts.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                var contactNum: String
                // Both the intent and its data URI are assumed present once the result is OK.
                val contactUri = data!!.data!!
                val projection = arrayOf<String>(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val cursor = contentResolver.query(contactUri, projection, null, null, null)!!
                cursor.moveToFirst()

                val colIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                contactNum = cursor.getString(colIndex)
                cursor.close()

                // Strip formatting characters from the number.
                contactNum = contactNum.replace("+", "")
                        .replace("(", "")
                        .replace(")", "")
                        .replace(" ", "")
                        .replace("-", "")

                // Example: "+967 71-234" becomes "96771234" after the stripping above. The result
                // goes into the field without validation, which waits until submitSale.
                findViewById<EditText>(R.id.etGsmCode_SellUnits).setText(contactNum)
                findViewById<EditText>(R.id.etGsmCode_SellUnits).requestFocus()
            }
        }
    }

    /**
     * Sets up the toolbar, fonts and GSM mode as the default, then builds the unit checkboxes.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_units)

        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

        // Must come before loadEvoTypes, which reads from this instance.
        remoteConfig = FirebaseRemoteConfig.getInstance()


        setSupportActionBar(findViewById<Toolbar>(R.id.mainToolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        (findViewById<TextView>(R.id.tvTitle)).typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")

        // The field is filled by hand because setting isChecked here does not pass through
        // onRadioClicked.
        findViewById<RadioButton>(R.id.radio_gsm).isChecked = true

        findViewById<EditText>(R.id.etGsmCode_SellUnits).setText(R.string.prefix_gsm)
        findViewById<EditText>(R.id.etGsmCode_SellUnits).setSelection(findViewById<EditText>(R.id.etGsmCode_SellUnits).text.length)
        findViewById<EditText>(R.id.etGsmCode_SellUnits).requestFocus()

        val typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        findViewById<Button>(R.id.btnClear).typeface = typeface
        findViewById<Button>(R.id.btnSell).typeface = typeface
        findViewById<TextView>(R.id.tvTitle).typeface = typeface
        findViewById<TextView>(R.id.tvUnitClass).typeface = typeface
        findViewById<TextInputLayout>(R.id.tiPassword).typeface = typeface


        // Runs last so the checkbox container from setContentView exists.
        loadEvoTypes()
    }

    /**
     * The Up arrow closes the screen with the same reverse animation as Back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this@SellUnitsActivity.finish()
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The transition is set after super so it applies to the finish that super starts.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    /**
     * Opens a phone-contact picker whose result comes back to onActivityResult under request code
     * 2. Any exception from starting it is caught, and the tap then has no effect.
     */
    fun openContacts(view: View) {
        try {
            val intent = Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"))
            intent.setDataAndType(Uri.parse("content://contacts"), ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
            startActivityForResult(intent, 2)
        } catch (e: Exception) {
        }
    }

    /**
     * Handles the answer to a permission request and, if CALL_PHONE is still not granted, offers
     * to request it again with requestCode.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Check if the only required permission has been granted
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Even with the first result granted, CALL_PHONE is checked directly, since the result
            // may belong to a different permission.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // OK
            } else {

                // The snackbar stays until acted on, and its button requests CALL_PHONE again.
                Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_call_permission_reason), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.dialog_btn_ok) {
                            ActivityCompat.requestPermissions(this@SellUnitsActivity,
                                    arrayOf(Manifest.permission.CALL_PHONE), this@SellUnitsActivity.requestCode)
                        }.show()
            }

        } else {
            // A denied or empty result only shows the reason text and does not request again.
            Toast.makeText(this, getString(R.string.msg_call_permission_reason), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Created on first use by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns a view by id, calling findViewById only the first time an id is looked up and
     * reading the map after that.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![viewId]

        // A null lookup is stored but still counts as a miss, so ids with no view are searched
        // again each call.
        if (view == null) {
            view = this.findViewById<View>(viewId)
            viewCache!![viewId] = view
        }

        return view
    }
}
