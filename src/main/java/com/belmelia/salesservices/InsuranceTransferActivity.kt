/*
 * Collects a password, builds a tel: USSD string from it and two string resources, and hands that
 * string to DeviceUtils.dialUssd with request code 1. The string is kept in ussdCode, which
 * onSaveInstanceState stores and onCreate restores so it survives activity recreation. When a
 * permission result arrives, onRequestPermissionsResult appends an encoded '#' to ussdCode and
 * starts an ACTION_CALL intent. The clear button only empties the field, and one asset font is
 * applied to the title, labels, password layout and buttons.
 */
package com.belmelia.salesservices

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.belmelia.salesservices.utility.DeviceUtils

class InsuranceTransferActivity : BaseActivity(), View.OnClickListener {
    /**
     * This code is passed to DeviceUtils.dialUssd and reused when the CALL_PHONE prompt is
     * repeated. The result handler does not compare against it.
     */
    private val requestCode = 1
    /**
     * Bound in onCreate; the !! uses in dialTransfer and onClick depend on that having run.
     */
    private var passwordField: EditText? = null
    /**
     * The dial string without its closing '#'. It is null until dialTransfer runs or a saved value
     * is restored.
     */
    private var ussdCode: String? = null

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    private fun dialTransfer() {
        // Reset errors.
        passwordField!!.error = null

        val password = passwordField!!.text.toString()

        // Each failed check sets an error and picks the view to focus. With the single check here,
        // focusView is non-null whenever cancel is true.
        var cancel = false
        var focusView: EditText? = null

        // The password is required.
        if (TextUtils.isEmpty(password)) {
            passwordField!!.error = getString(R.string.error_field_required)
            focusView = passwordField
            cancel = true
        }

        if (cancel) {
            focusView!!.requestFocus()
        } else {
            // For example, password 1234 gives "tel:*124*1234*", followed by the
            // insurance_trans_number resource, "*", and the insurance_trans_units resource.
            ussdCode = "tel:*124*${password}*${getString(R.string.insurance_trans_number)}*${getString(R.string.insurance_trans_units)}"
            DeviceUtils.dialUssd(this, requestCode, ussdCode.toString())
        }
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.btnClear -> passwordField!!.setText("")
            R.id.btnTransfer -> dialTransfer()
            else -> { }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the built dial string across recreation; onCreate reads it back under the same
        // key.
        outState.putString("ussdCode", ussdCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance_transfer)
        // Null on a fresh start, when there is no saved bundle.
        ussdCode = savedInstanceState?.getString("ussdCode")

        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        // For Toolbar.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The !! relies on setSupportActionBar having run just above. The default title is hidden,
        // and the toolbar's own tvTitle view carries the styled title.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        val tvTitle = toolbar.findViewById<TextView>(R.id.tvTitle)
        tvTitle.typeface = typeface

        passwordField = findViewById(R.id.etPassword)

        findViewById<TextView>(R.id.tvGsm).typeface = typeface
        findViewById<TextView>(R.id.tvUnits).typeface = typeface
        // On a TextInputLayout the typeface applies to its hint and floating label.
        findViewById<TextInputLayout>(R.id.tiPassword).typeface = typeface
        findViewById<Button>(R.id.btnClear).typeface = typeface
        findViewById<Button>(R.id.btnTransfer).typeface = typeface
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                finish()
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Check for permission to call.
        if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Even after a grant, CALL_PHONE is checked separately. If it is missing, a Snackbar
            // offers to request it with request code 1, and execution still continues to the call
            // below.
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_call_permission_reason), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.dialog_btn_ok) {
                            ActivityCompat.requestPermissions(this,
                                    arrayOf(android.Manifest.permission.CALL_PHONE),
                                    this.requestCode)
                        }
                        .show()
            }

            // '#' must be percent-encoded ("%23") in a tel: URI or it is read as a fragment and
            // dropped; ussdCode is set by dialTransfer and kept across recreation, so !! throws
            // if that never ran.
            val dialUri = Uri.parse(ussdCode!! +  Uri.encode("#"))
            // ACTION_CALL places the call directly instead of opening the dialer with the number
            // filled in.
            startActivity(Intent(Intent.ACTION_CALL, dialUri))
        }
        else Toast.makeText(this, getString(R.string.msg_call_permission_reason), Toast.LENGTH_LONG).show()
    }
}
