/*
 * Lets the user check the current or the remaining balance by USSD, once a password has been
 * typed. onCreate binds the views and applies one font from assets. onClick checks that the
 * password is not empty, then calls sendUssdRequest. sendUssdRequest builds the code from the
 * checked radio button and hands it to UssdDialogFragment in a Bundle of arguments.
 * onRequestPermissionsResult handles the CALL_PHONE result: a denial shows a toast, and a grant
 * goes on to send the request.
 */
package com.belmelia.salesservices

import android.Manifest.permission.CALL_PHONE
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.belmelia.salesservices.dialog.UssdDialogFragment

class CheckCurrentBalanceActivity : BaseActivity() {

    private lateinit var radioCurrentBalance: RadioButton
    private lateinit var radioRemainingBalance: RadioButton
    private lateinit var btnCheck: Button
    private lateinit var tiPassword: TextInputLayout
    private lateinit var etPassword: EditText
    /**
     * Assigned only at the start of sendUssdRequest, so it must not be read before the first send.
     */
    private lateinit var ussdCode: String
    /**
     * Shadowed by the parameter of onRequestPermissionsResult, which is why the snackbar action
     * reads it through this@CheckCurrentBalanceActivity.
     */
    private val requestCode: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_current_balance)
        // Slide-in on entry; back and up navigation play the reverse pair.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The non-null assertion holds because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val tvTitle = toolbar.findViewById<TextView>(R.id.tvTitle)
        radioCurrentBalance = findViewById(R.id.radio_current_balance)
        // Gives first focus to the radio group rather than the password field.
        radioCurrentBalance.requestFocus()
        radioRemainingBalance = findViewById(R.id.radio_remaining_balance)
        btnCheck = findViewById(R.id.btnCheck)
        tiPassword = findViewById(R.id.tiPassword)
        etPassword = findViewById(R.id.etPassword)

        // Loaded once and shared by the title, both radios, the button and the input layout.
        val myTypeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        tvTitle.typeface = myTypeface
        radioCurrentBalance.typeface = myTypeface
        radioRemainingBalance.typeface = myTypeface

        btnCheck.typeface = myTypeface
        tiPassword.typeface = myTypeface

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        // An empty grantResults array, as with an interrupted request, counts as a denial.
        if (!(grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, getString(R.string.msg_call_permission_reason),
                    Toast.LENGTH_LONG).show()
        } else {
            // After a grant, CALL_PHONE is checked again; if it is still missing, an indefinite
            // snackbar re-requests it. Either way the request is then sent.
            if (ContextCompat.checkSelfPermission(this, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_call_permission_reason), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.dialog_btn_ok) {
                            ActivityCompat.requestPermissions(this@CheckCurrentBalanceActivity,
                                    arrayOf(CALL_PHONE),
                                    this@CheckCurrentBalanceActivity.requestCode)
                        }
                        .show()
            }
            sendUssdRequest()
        }
    }

    private fun sendUssdRequest() {
        // The selected balance type picks the USSD prefix; the password is appended to it
        ussdCode = if (radioCurrentBalance.isChecked) {
            "*160*31*"+etPassword.text.toString()
        } else {
            "*160*32*"+etPassword.text.toString()
        }
        // Example: with current balance checked and password 1234, ussdCode is "*160*31*1234".
        val ussdDialogFragment = UssdDialogFragment.newInstance()
        val bundle = Bundle()
        // The same code is passed under both "ussdCalls" and "ussdCode".
        bundle.putString("ussdCalls", ussdCode)
        bundle.putBoolean("useUnitsCategories", false)
        bundle.putInt("delayInterval", 8000)
        bundle.putString("ussdCode", ussdCode)
        bundle.putString("operationType", "تحويل")

        ussdDialogFragment.arguments = bundle
        // The tag names this fragment in the support fragment manager.
        ussdDialogFragment.show(supportFragmentManager, "fragment_execute_ussd_dialog")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the reverse animation applies to the closing transition.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    fun onClick(view: View) {
        // Clears any earlier error so that a corrected entry does not keep the message.
        etPassword.error = null
        var focusView: View? = null
        var cancel = false
        // Only an empty string fails; a password of spaces passes and is appended as typed.
        if (TextUtils.isEmpty(etPassword.text.toString())) {
            etPassword.error = getString(R.string.error_field_required)
            focusView = etPassword
            cancel = true
        }
        if (cancel) {
            // focusView is never null here, because it is set together with cancel.
            focusView!!.requestFocus()
        } else {
            sendUssdRequest()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in onCreate closes the screen with the reverse animation, and
            // returning true consumes the event.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
