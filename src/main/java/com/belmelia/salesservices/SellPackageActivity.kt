/*
 * Lets the user tick service packages by line type and package category, keeps a running total,
 * and sends one USSD code per ticked package through a dialog. onCreate wires the radio listeners,
 * creates the two maps and loads packages from AppRepository into a LiveData that observePackages
 * copies, sorted by pkid, into packages. onRadioSelected rebuilds the checkbox list for the
 * current lineType/packType pair and records the shown packages in visiblePackages. togglePackage
 * moves packages in and out of selectedPackages and updates the totals text. The sell button opens
 * a confirmation dialog whose OK runs sendUssdRequest, which validates the form, shows
 * UssdDialogFragment and resets the screen.
 */
package com.belmelia.salesservices

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.entity.ServicePackage
import com.belmelia.salesservices.dialog.UpdatingFragment
import com.belmelia.salesservices.dialog.UssdDialogFragment
import com.belmelia.salesservices.network.PreferenceStore
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * All screen state lives in the fields below. The sell path and the clear button both reset it,
 * each by the same sequence of view and map updates.
 */
class SellPackageActivity : BaseActivity() {

    /**
     * Assigned inside the coroutine started in onCreate. observePackages reads it, so it is called
     * from that same coroutine after await, once the value exists.
     */
    private lateinit var pkgsList: LiveData<List<ServicePackage>>
    /**
     * Latest repository result, sorted ascending by pkid. It is null until the LiveData first
     * emits, and onRadioSelected builds no list while it is null.
     */
    private var packages: List<ServicePackage>? = null
    /**
     * Maps pkid to package for the checkboxes now on screen. Insertion order follows display
     * order. It is cleared on every rebuild and reset, and togglePackage ignores any tag that is
     * not in it.
     */
    private var visiblePackages: LinkedHashMap<Int, ServicePackage>? = null
    /**
     * Packages the user has ticked, keyed by pkid. It is not cleared when the category changes, so
     * a rebuilt list can re-check its boxes. Its values, in insertion order, drive the
     * confirmation text and the USSD codes.
     */
    private var selectedPackages: LinkedHashMap<Int, ServicePackage>? = null
    /**
     * Set by the line buttons: 1 for prepaid, 2 for postpaid, 4 for sabanet, and 0 until one is
     * chosen. It is matched against pkg.type.
     */
    private var lineType = 0
    /**
     * Set to 1 to 4 by the category buttons and to 0 for sabanet. It is matched against
     * pkg.subtype.
     */
    private var packType = 0
    /**
     * Font loaded from assets in onCreate and applied to the input layouts and to checkbox labels
     * that use the Arabic name.
     */
    private var typeface: Typeface? = null
    /**
     * Passed when CALL_PHONE is requested again from the snackbar action.
     */
    private val permissionRequestCode = 1

    /**
     * Click handler for each package checkbox. It reads the running total back from the
     * tvTotalUnits text instead of a field, so that text must stay in step with selectedPackages.
     * Example: the text shows "10.00 وحدة" and the user ticks a package priced 5, so the text
     * becomes "15.00 وحدة".
     */
    private fun togglePackage(view: View) {
        // Only checkboxes built in onRadioSelected carry an Int tag, which is their pkid, so any
        // other view is ignored.
        if (selectedPackages == null || view.tag !is Int) {
            return
        }
        val tag = view.tag as Int
        // A tick counts only for a package in the list currently shown.
        if (visiblePackages != null && visiblePackages!!.containsKey(tag)) {
            val checkBox = view as CheckBox
            val pkg: ServicePackage? = visiblePackages!![tag]
            val price = pkg!!.price.toFloat()

            // The units suffix is stripped so the remaining number can be parsed. It was written
            // with Locale.US, so the decimal point is a dot that toFloat accepts.
            var totalUnitsText = findViewById<TextView>(R.id.tvTotalUnits).text.toString()
                .replace(" وحدة", "")
            // The reset paths empty this text, and an empty text stands for a total of zero.
            if (totalUnitsText == "") totalUnitsText = "0.0"
            var total = totalUnitsText.toFloat()
            var vat: Float

            // By the time the click listener runs, isChecked already holds the new state, so
            // checked means add and unchecked means subtract.
            if (checkBox.isChecked) {
                total += price
                selectedPackages!![tag] = pkg
            } else {
                total -= price
                selectedPackages!!.remove(tag)
            }
            // Locale.US keeps the dot separator whatever the device locale, so the next toggle can
            // parse this text again.
            findViewById<TextView>(R.id.tvTotalUnits).text =
                "%.2f وحدة".format(Locale.US, total)
            // The money total is the units total times the stored tax_value, or 0 when that
            // preference is absent. Example: 15 units with tax_value "2" gives "30.00 ريال".
            vat = PreferenceStore(this).getString("tax_value")?.toFloat() ?: 0.0f
            vat *= total
            findViewById<TextView>(R.id.tvTotalPrice).text = "%.2f ريال".format(Locale.US, vat)

        }
    }


    /**
     * Handles all seven radio buttons. Prepaid and postpaid reset the list and totals and return,
     * so a category must be picked next. Sabanet resets, hides the category group and falls
     * through with packType 0, which lists its packages at once. A category button sets packType
     * and builds the list only when prepaid or postpaid is checked. Sibling buttons are unchecked
     * by hand in each branch. Any exception is logged and swallowed, which can leave the list half
     * built.
     */
    private fun onRadioSelected(view: View) {
        try {
            if (findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout) != null) findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout).removeAllViews()
            if (visiblePackages != null) visiblePackages!!.clear()
            // The category group is shown again here, and only the sabanet branch hides it.
            findViewById<TextView>(R.id.tvPackageType).visibility = View.VISIBLE
            findViewById<RadioGroup>(R.id.radio_group_pack_type).visibility = View.VISIBLE
            when (view.id) {
                R.id.radio_prepaid -> {
                    lineType = 1
                    if (findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout) != null) findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout).removeAllViews()
                    if (visiblePackages != null) visiblePackages!!.clear()
                    // Changing the line unchecks the other line buttons and every category and
                    // empties the totals text. selectedPackages is left as it is.
                    findViewById<RadioButton>(R.id.radio_postpaid)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_sabanet)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_internet)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_social)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_offers)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_sms)?.isChecked = false
                    findViewById<TextView>(R.id.tvTotalUnits).text = ""
                    findViewById<TextView>(R.id.tvTotalPrice).text = ""
                    // Sends the Done action to both fields, which by default closes the soft
                    // keyboard.
                    findViewById<EditText>(R.id.etGsm).onEditorAction(EditorInfo.IME_ACTION_DONE)
                    findViewById<EditText>(R.id.etPassword).onEditorAction(EditorInfo.IME_ACTION_DONE)
                    return
                }
                R.id.radio_postpaid -> {
                    lineType = 2
                    if (findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout) != null) findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout).removeAllViews()
                    if (visiblePackages != null) visiblePackages!!.clear()
                    findViewById<RadioButton>(R.id.radio_prepaid)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_sabanet)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_internet)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_social)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_offers)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_sms)?.isChecked = false
                    findViewById<TextView>(R.id.tvTotalUnits).text = ""
                    findViewById<TextView>(R.id.tvTotalPrice).text = ""
                    findViewById<EditText>(R.id.etGsm).onEditorAction(EditorInfo.IME_ACTION_DONE)
                    findViewById<EditText>(R.id.etPassword).onEditorAction(EditorInfo.IME_ACTION_DONE)
                    return
                }
                R.id.radio_sabanet -> {
                    // Sabanet has no categories. packType 0 means packages with subtype 0 are
                    // listed, and there is no return, so control goes on to the list build.
                    lineType = 4
                    if (findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout) != null) findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout).removeAllViews()
                    if (visiblePackages != null) visiblePackages!!.clear()
                    findViewById<RadioButton>(R.id.radio_prepaid)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_postpaid)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_internet)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_social)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_offers)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_sms)?.isChecked = false
                    findViewById<TextView>(R.id.tvPackageType).visibility = View.GONE
                    findViewById<RadioGroup>(R.id.radio_group_pack_type).visibility = View.GONE
                    findViewById<TextView>(R.id.tvTotalUnits).text = ""
                    findViewById<TextView>(R.id.tvTotalPrice).text = ""
                    findViewById<EditText>(R.id.etGsm).onEditorAction(EditorInfo.IME_ACTION_DONE)
                    findViewById<EditText>(R.id.etPassword).onEditorAction(EditorInfo.IME_ACTION_DONE)
                    packType = 0
                }
                R.id.radio_pack_type_internet -> {
                    findViewById<RadioButton>(R.id.radio_pack_type_social)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_offers)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_sms)?.isChecked = false
                    // packType is stored before the line check, so it is kept even when no line is
                    // chosen yet.
                    packType = 1
                    // Only prepaid or postpaid allows a category list. While sabanet is checked,
                    // the category group is hidden.
                    if (!(findViewById<RadioButton>(R.id.radio_prepaid).isChecked || findViewById<RadioButton>(
                            R.id.radio_postpaid
                        ).isChecked)
                    ) return
                    if (findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout) != null) findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout).removeAllViews()
                }
                R.id.radio_pack_type_social -> {
                    findViewById<RadioButton>(R.id.radio_pack_type_internet)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_offers)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_sms)?.isChecked = false
                    packType = 2
                    if (!(findViewById<RadioButton>(R.id.radio_prepaid).isChecked || findViewById<RadioButton>(
                            R.id.radio_postpaid
                        ).isChecked)
                    ) return
                    if (findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout) != null) findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout).removeAllViews()
                }
                R.id.radio_pack_type_offers -> {
                    findViewById<RadioButton>(R.id.radio_pack_type_internet)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_social)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_sms)?.isChecked = false
                    packType = 3
                    if (!(findViewById<RadioButton>(R.id.radio_prepaid).isChecked || findViewById<RadioButton>(
                            R.id.radio_postpaid
                        ).isChecked)
                    ) return
                    if (findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout) != null) findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout).removeAllViews()
                }
                R.id.radio_pack_type_sms -> {
                    findViewById<RadioButton>(R.id.radio_pack_type_internet)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_social)?.isChecked = false
                    findViewById<RadioButton>(R.id.radio_pack_type_offers)?.isChecked = false
                    packType = 4
                    if (!(findViewById<RadioButton>(R.id.radio_prepaid).isChecked || findViewById<RadioButton>(
                            R.id.radio_postpaid
                        ).isChecked)
                    ) return
                    if (findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout) != null) findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout).removeAllViews()
                }
                else -> return
            }

            // Before the first LiveData emission nothing is listed. The user must click a button
            // again after the data arrives.
            if (packages == null) return

            val parent = findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout)
            parent.removeAllViewsInLayout()
            for (pkg in packages!!) {
                // A checkbox is created for every package, but only one whose type and subtype
                // both match is tagged and added. Example: lineType 2 and packType 3 list only
                // packages with type 2 and subtype 3.
                val checkBox = CheckBox(this)
                if (pkg.type == lineType && pkg.subtype == packType) {
                    checkBox.tag = pkg.pkid
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        checkBox.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                    }
                    checkBox.isChecked = false
                    checkBox.visibility = View.VISIBLE
                    // An English locale shows nameEn in the default font. Any other locale shows
                    // nameAr in the app font.
                    val loc = Locale.getDefault()
                    if (loc.language == Locale.ENGLISH.language) {
                        checkBox.text = java.lang.String.format(loc, "* %s", pkg.nameEn)
                    } else {
                        checkBox.text = java.lang.String.format(loc, "* %s", pkg.nameAr)
                        checkBox.typeface = typeface
                    }
                    checkBox.textSize = 18f
                    checkBox.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        checkBox.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    }
                    // Each added checkbox routes its clicks to togglePackage, which finds its
                    // package through the tag.
                    checkBox.setOnClickListener { view: View -> togglePackage(view) }
                    // visiblePackages is created in onCreate, so each matching package is
                    // registered here and its checkbox added.
                    if (visiblePackages != null) {
                        visiblePackages!![(checkBox.tag as Int)] = pkg
                        parent.addView(checkBox)
                    }
                }
            }

            // restore the checked state of packages that are already selected
            if (selectedPackages != null && visiblePackages != null) {
                // Re-checks boxes for packages ticked earlier. Example: tick pkid 7 under
                // internet, switch to sms, then return to internet, and box 7 shows as checked
                // again.
                for ((tag, _) in visiblePackages!!) {
                    // Each checkbox carries its pkid as its tag.
                    val childView = parent.findViewWithTag<View>(tag)
                    childView?.let { (it as CheckBox).isChecked = selectedPackages!!.containsKey(tag) }
                }
            }
        } catch (ex: Exception) {
            // Failures end here with only a debug log entry.
            Log.d("radioClicked", ex.localizedMessage)
        }
    }

    /**
     * Validates the form, then builds and dispatches the codes. The password is required. The GSM
     * field is required and must be exactly 9 characters. An empty selection also cancels. The GSM
     * checks run after the password check, so a GSM error takes the focus. When only the selection
     * is missing, there is no focus view and a toast is shown instead. On success the form is
     * reset with the GSM field prefilled.
     */
    private fun sendUssdRequest() {
        var cancel = false
        var focusView: View? = null

        findViewById<EditText>(R.id.etGsm).error = null
        findViewById<EditText>(R.id.etPassword).error = null

        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etPassword).text.toString())) {
            findViewById<EditText>(R.id.etPassword).error =
                getString(R.string.error_field_required)
            focusView = findViewById(R.id.etPassword)
            cancel = true
        }

        val gsm = findViewById<EditText>(R.id.etGsm).text.toString()
        if (TextUtils.isEmpty(gsm)) {
            findViewById<EditText>(R.id.etGsm).error =
                getString(R.string.error_field_required)
            focusView = findViewById(R.id.etGsm)
            cancel = true
        } else if (findViewById<EditText>(R.id.etGsm).text.length != 9) {
            findViewById<EditText>(R.id.etGsm).error =
                getString(R.string.error_invalid_gsm)
            focusView = findViewById(R.id.etGsm)
            cancel = true
        }

        // This failure sets no focusView, and that is what makes the else branch below show the
        // select-package toast.
        if (selectedPackages != null && selectedPackages!!.isEmpty()) {
            cancel = true
        }

        if (!cancel) {
            // creates and executes USSD calls
            val ussdCalls = ArrayList<String>()
            if (selectedPackages != null) {
                // One code per selected package, in the order the packages were ticked.
                for (pkg in selectedPackages!!.values) {
                    val type = pkg.type
                    val subType = pkg.subtype
                    val ussdMenuNum = pkg.ussdMenuNum
                    val number = findViewById<EditText>(R.id.etGsm).text.toString()
                    val operationNum = findViewById<EditText>(R.id.etPassword).text.toString()
                    // Example: type 1, subtype 2, ussdMenuNum 5, number 123456789 and password
                    // 1234 give "*171*1*2*5*123456789*1234". For type 4 with subtype 0, the
                    // replace drops the "0*" segment, so "*171*4*0*3*…" becomes "*171*4*3*…".
                    val ussdCode = "*171*$type*$subType*$ussdMenuNum*$number*$operationNum"
                        .replace("*171*4*0*", "*171*4*")
                    ussdCalls.add(ussdCode)
                }
            }
            Log.d("WWW", "${ussdCalls.size} USSD codes")
            val fragment = UssdDialogFragment.newInstance()
            val bundle = Bundle()
            // The dialog receives all codes as one comma-joined string, together with the fixed
            // delayInterval of 8000, an empty ussdCode, useUnitsCategories false and the
            // operationType label.
            bundle.putString("ussdCalls", ussdCalls.joinToString(","))
            bundle.putBoolean("useUnitsCategories", false)
            bundle.putInt("delayInterval", 8000)
            bundle.putString("ussdCode", "")
            bundle.putString("operationType", "بيع")
            Log.d("WWW", "bundle.getString(ussdCalls): ${ussdCalls.size} codes")
            fragment.arguments = bundle
            // The codes are already copied into the bundle as a string, so clearing the maps below
            // does not change what the dialog runs.
            fragment.show(supportFragmentManager, "fragment_execute_ussd_dialog")
            // after creating USSD calls clear selected packages
            if (selectedPackages != null) selectedPackages!!.clear()
            if (visiblePackages != null) visiblePackages!!.clear()
            // The GSM field is reset to the "71" prefix with the cursor at its end, ready for the
            // rest of the number.
            findViewById<EditText>(R.id.etGsm).setText("71")
            findViewById<EditText>(R.id.etGsm).setSelection(findViewById<EditText>(R.id.etGsm).text.length)
            findViewById<EditText>(R.id.etPassword).setText("")
            findViewById<RadioButton>(R.id.radio_postpaid)?.isChecked = false
            findViewById<RadioButton>(R.id.radio_prepaid)?.isChecked = false
            findViewById<RadioButton>(R.id.radio_sabanet)?.isChecked = false
            findViewById<RadioButton>(R.id.radio_pack_type_internet)?.isChecked = false
            findViewById<RadioButton>(R.id.radio_pack_type_social)?.isChecked = false
            findViewById<RadioButton>(R.id.radio_pack_type_offers)?.isChecked = false
            findViewById<RadioButton>(R.id.radio_pack_type_sms)?.isChecked = false
            findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout)?.removeAllViews()
            findViewById<TextView>(R.id.tvTotalUnits).text = ""
            findViewById<TextView>(R.id.tvTotalPrice).text = ""
            findViewById<EditText>(R.id.etGsm).requestFocus()
        } else {
            // Focuses the last field that failed. With no field error, the only cause is an empty
            // selection.
            if (focusView != null) {
                focusView.requestFocus()
            } else {
                Toast.makeText(this, R.string.error_select_package, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Removes this activity's earlier observers before observing again, so repeated calls do not
     * stack them. Each emission replaces packages with a copy sorted by pkid. The on-screen list
     * is not rebuilt until the next radio click.
     */
    private fun observePackages() {
        if (pkgsList.hasObservers()) pkgsList.removeObservers(this)
        pkgsList.observe(this) { packages ->
            this@SellPackageActivity.packages = packages.sortedBy { it.pkid }
        }
    }

    /**
     * Receives the contact picked through request code 2. It reads the first phone number and
     * strips "+", brackets, spaces and dashes. A number starting "96771" keeps everything from
     * index 3. Example: "+967 71-123-4567" becomes "967711234567" and then "711234567". Any other
     * number sets an error and leaves "71" in the field. A cancelled pick changes nothing.
     */
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)

        when (reqCode) {
            2 -> if (resultCode == RESULT_OK) {
                val contactData = data?.data
                if (contactData != null) {
                    val cursor: Cursor? = contentResolver.query(
                        contactData,
                        arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                        null, null, null
                    )
                    // Fallbacks used when the query returns no cursor.
                    var gsm = "71"
                    var number = "71"
                    if (cursor != null) {
                        cursor.moveToFirst()
                        number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    }
                    cursor?.close()
                    // Only these five characters are removed. Any other separator stays and makes
                    // the prefix check fail.
                    number = number.replace("+", "").replace("(", "").replace(")", "")
                        .replace(" ", "").replace("-", "")
                    findViewById<EditText>(R.id.etGsm).error = null
                    if (number.startsWith("96771")) {
                        gsm = number.substring(3)
                    } else {
                        findViewById<EditText>(R.id.etGsm).error =
                            getString(R.string.contact_picker_error_msg)
                    }
                    findViewById<EditText>(R.id.etGsm).setText(gsm)
                    findViewById<EditText>(R.id.etGsm).requestFocus()
                }
            }
        }
    }

    /**
     * Plays the reverse of the entry animation set in onCreate.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    /**
     * Opens the phone-contact picker with request code 2, which is the code onActivityResult
     * handles. If starting the picker throws, the exception is swallowed and nothing is shown.
     */
    fun openContacts(view: View) {
        try {
            val contactPickerIntent = Intent(
                Intent.ACTION_PICK,
                Uri.parse("content://contacts")
            )
            contactPickerIntent.setDataAndType(
                Uri.parse("content://contacts"),
                ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            )
            startActivityForResult(contactPickerIntent, 2)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Handles the sell and clear buttons. Sell lists each selected package's nameAr and price, the
     * units total, and that total times tax_value. OK then calls sendUssdRequest. These totals are
     * summed from selectedPackages directly and do not depend on the totals text. An empty
     * selection gives a toast.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.btnSell -> {
                findViewById<EditText>(R.id.etPassword).onEditorAction(EditorInfo.IME_ACTION_DONE)
                if (selectedPackages != null) {
                    if (!selectedPackages!!.isEmpty()) {
                        val message = StringBuilder()
                        message.append("سيتم بيع الباقات التالية إلى ").append(findViewById<EditText>(R.id.etGsm).text.toString())
                            .append("\n").append("\n")
                        // Summed as Double here, while togglePackage sums Float, so the last shown
                        // digit can differ between the two.
                        var totalUnits = 0.0
                        for (pkg in selectedPackages!!.values) {
                            totalUnits += pkg.price
                            message.append("* ").append(pkg.nameAr).append("  \t(").append(pkg.price)
                                .append(")").append("\n")
                        }
                        message.append("\n")
                            .append("إجمالي الوحدات = ").append("%.2f وحدة".format(Locale.US, totalUnits.toFloat()))
                            .append("\n").append("إجمالي المبلغ = ").append("%.2f ريال".format(
                                Locale.US,
                                totalUnits * (PreferenceStore(this).getString("tax_value")
                                    ?.toFloat() ?: 0.0f)
                            )).append("\n").append(
                            "\n")
                            .append("المتابعة ؟")
                        val dialog = AlertDialog.Builder(this)
                            .setTitle("رسالة تأكيد")
                            .setMessage(message.toString())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                sendUssdRequest()
                            }
                            .setNegativeButton(android.R.string.cancel, null)
                            .show()
                        // The message view exists only after show(), so its text size is changed
                        // afterwards.
                        dialog.findViewById<TextView>(android.R.id.message)?.textSize = 18f
                    } else {
                        Toast.makeText(this, "إختر الباقة أولاً", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Clear follows the same reset as a successful sale, except that the GSM field is
            // emptied instead of prefilled.
            R.id.btnClear -> {
                if (selectedPackages != null) selectedPackages!!.clear()
                if (visiblePackages != null) visiblePackages!!.clear()
                findViewById<EditText>(R.id.etGsm).setText("")
                findViewById<EditText>(R.id.etPassword).setText("")
                findViewById<RadioButton>(R.id.radio_postpaid)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_prepaid)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_sabanet)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_internet)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_social)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_offers)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_sms)?.isChecked = false
                findViewById<LinearLayout>(R.id.checkboxPackageListLinearLayout)?.removeAllViews()
                findViewById<TextView>(R.id.tvTotalUnits).text = ""
                findViewById<TextView>(R.id.tvTotalPrice).text = ""
            }
        }
    }


    /**
     * Lint would suggest SparseArray for the Int-keyed maps. The LinkedHashMap insertion order is
     * what the list build and the code building iterate in.
     */
    @SuppressLint("UseSparseArrays")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_package)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        // When app data is not yet updated, UpdatingFragment is shown over the screen while setup
        // continues underneath.
        val isDataUpdated = PreferenceStore(this).isAppDataUpdated()
        if (!isDataUpdated) {
            val dialog = UpdatingFragment()
            dialog.show(supportFragmentManager, "Updating_Fragment")
        }

        // createFromAsset throws if the font asset cannot be loaded.
        typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        findViewById<TextInputLayout>(R.id.tiPassword).typeface = typeface
        findViewById<EditText>(R.id.etGsm).setSelection(findViewById<EditText>(R.id.etGsm).text.length)
        findViewById<EditText>(R.id.etGsm).requestFocus()
        findViewById<TextInputLayout>(R.id.tiGsm).typeface = typeface
        // Every line and category button goes through onRadioSelected, which separates them by
        // view id.
        findViewById<RadioButton>(R.id.radio_prepaid)
            ?.setOnClickListener { view: View -> onRadioSelected(view) }
        findViewById<RadioButton>(R.id.radio_postpaid)
            ?.setOnClickListener { view: View -> onRadioSelected(view) }
        findViewById<RadioButton>(R.id.radio_sabanet)
            ?.setOnClickListener { view: View -> onRadioSelected(view) }
        findViewById<RadioButton>(R.id.radio_pack_type_internet)
            ?.setOnClickListener { view: View -> onRadioSelected(view) }
        findViewById<RadioButton>(R.id.radio_pack_type_social)
            ?.setOnClickListener { view: View -> onRadioSelected(view) }
        findViewById<RadioButton>(R.id.radio_pack_type_offers)
            ?.setOnClickListener { view: View -> onRadioSelected(view) }
        findViewById<RadioButton>(R.id.radio_pack_type_sms)
            ?.setOnClickListener { view: View -> onRadioSelected(view) }
        // Both maps are created here and stay non-null for the rest of the activity's life.
        visiblePackages = LinkedHashMap()
        selectedPackages = LinkedHashMap()
        lineType = 0
        packType = 0


        // pkgsList is assigned only after getAllPackages returns, and observePackages runs right
        // after in the same coroutine. Until then, packages stays null.
        lifecycleScope.launch {
            pkgsList = async {
                AppRepository(this@SellPackageActivity).getAllPackages()
            }.await()
            observePackages()
        }
    }

    /**
     * The toolbar Up arrow finishes the activity with the same animation as back.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        return when (id) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Handles the CALL_PHONE request. When the first result is granted but CALL_PHONE still reads
     * as not granted, an indefinite snackbar explains why and lets the user ask again with OK. An
     * empty or denied result shows the reason as a long toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Snackbar.make(
                    findViewById(R.id.root_layout),
                    getString(R.string.msg_call_permission_reason),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(
                        R.string.dialog_btn_ok
                    ) {
                        ActivityCompat.requestPermissions(
                            this@SellPackageActivity,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            permissionRequestCode
                        )
                    }
                    .show()
            }
        } else {
            Toast.makeText(this, getString(R.string.msg_call_permission_reason), Toast.LENGTH_LONG)
                .show()
        }
    }

}
