/*
 * Builds a password-change USSD string from three password fields and dials it through
 * DeviceUtils.dialUssd. The "target" intent extra selects one of three dial prefixes in onCreate;
 * submitChange validates the fields and formats either old*new or old*new*confirm depending on the
 * prefix. The built string is kept in ussdCode and saved across recreation, so
 * onRequestPermissionsResult can still place the call with an encoded "#" appended.
 */
package com.belmelia.salesservices

import android.Manifest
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

/**
 * A screen that changes a service password by dialing a USSD code.
 */
class ChangePasswordActivity : BaseActivity() {

    private val requestCode = 1

    /**
     * Set from the "target" extra in onCreate; stays null for a missing target or any value other
     * than "1", "2" or "3".
     */
    private var dialPrefix: String? = null
    /**
     * Holds the full "tel:" URI string; it is written to saved state and read back in onCreate.
     */
    private var ussdCode: String? = null

    private lateinit var oldPassword: EditText
    private lateinit var newPassword: EditText
    private lateinit var confirmPassword: EditText
    private lateinit var oldPasswordLayout: TextInputLayout
    private lateinit var newPasswordLayout: TextInputLayout
    private lateinit var confirmPasswordLayout: TextInputLayout

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("ussdCode", ussdCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Restores the code before any permission result can arrive, so a recreated activity can
        // still dial it.
        ussdCode = savedInstanceState?.getString("ussdCode")
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

        // Setup Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab!!.setDisplayHomeAsUpEnabled(true)
        ab.setDisplayShowTitleEnabled(false)

        // set custom font
        (toolbar.findViewById(R.id.tvTitle) as TextView).typeface =
            Typeface.createFromAsset(assets, "fonts/appfont.otf")

        // get the target
        val target = intent.getStringExtra("target")
        if(target != null) {
            when (target) {
                "1" -> dialPrefix = "tel:" + "*160*4*"
                "2" -> dialPrefix = "tel:" + "*160*3*"
                "3" -> dialPrefix = "tel:" + "*171*3*2*"
            }
        }

        // Set up the form.
        oldPassword = findViewById(R.id.etOldPassword)
        newPassword = findViewById(R.id.etNewPassword)
        confirmPassword = findViewById(R.id.etConfirmPassword)

        // set font
        val font = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        oldPasswordLayout = findViewById(R.id.tiOldPassword)
        oldPasswordLayout.typeface = font
        newPasswordLayout = findViewById(R.id.tiNewPassword)
        newPasswordLayout.typeface = font
        confirmPasswordLayout = findViewById(R.id.tiConfirmPassword)
        confirmPasswordLayout.typeface = font

        val mChangeButton = findViewById<Button>(R.id.btnChangePassword)
        mChangeButton!!.typeface = font
        // The button click is the only path to submitChange.
        mChangeButton.setOnClickListener { submitChange() }
    }

    /**
     * Checks run in the order confirm, new, old; each failure overwrites focusView, so the
     * old-password field wins focus whenever it is empty.
     */
    private fun submitChange() {
        // Reset errors.
        oldPassword.error = null
        newPassword.error = null
        confirmPassword.error = null

        // Store values at the time of the change attempt.
        val oldPass= oldPassword.text.toString()
        val newPass = newPassword.text.toString()
        val confPass = confirmPassword.text.toString()

        var cancel = false
        var focusView: View? = null

        // Check the confirmation of the new password.
        if (TextUtils.isEmpty(confPass)) {
            confirmPassword.error = getString(R.string.error_field_required)
            focusView = confirmPassword
            cancel = true
        } else if (confPass != newPass) {
            confirmPassword.error = getString(R.string.error_confirm_mismatch)
            focusView = confirmPassword
            cancel = true
        }

        // Check for a new password
        if (TextUtils.isEmpty(newPass)) {
            newPassword.error = getString(R.string.error_field_required)
            focusView = newPassword
            cancel = true
        }

        // Check for the old password
        if (TextUtils.isEmpty(oldPass)) {
            oldPassword.error = getString(R.string.error_field_required)
            focusView = oldPassword
            cancel = true
        }

        if (cancel) {
            // There was an error; don't Change and focus the first form field with an error.
            focusView!!.requestFocus()
        } else {
            // Change code: *171* codes take old*new, the others old*new*confirm
            if(dialPrefix!!.contains("*171*")) ussdCode = "$dialPrefix$oldPass*$newPass"
            else ussdCode = "$dialPrefix$oldPass*$newPass*$confPass"

            // direct call ussd
            DeviceUtils.dialUssd(this, 2, ussdCode.toString())
        }
    }

    /**
     * Does not check the request code: any granted first result dials ussdCode with "#" encoded as
     * "%23" through ACTION_CALL, and if CALL_PHONE is still not granted an indefinite Snackbar
     * also offers to ask for it again; an empty or denied result only shows a Toast.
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
                            (this@ChangePasswordActivity), arrayOf(Manifest.permission.CALL_PHONE),
                            this@ChangePasswordActivity.requestCode
                        )
                    }
                    .show()
            }
            val intent = Intent(
                Intent.ACTION_CALL,
                Uri.parse(ussdCode!! + Uri.encode("#"))
            )
            startActivity(intent)
        } else {
            // Permission denied
            Toast.makeText(
                this,
                getString(R.string.msg_call_permission_reason),
                Toast.LENGTH_LONG
            ).show()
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
