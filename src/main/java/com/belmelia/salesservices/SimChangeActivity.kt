/*
 * Collects a GSM number, SIM number, ID number and customer name, validates them, and sends them
 * as one star-separated SMS request to the short number 3722 through DeviceUtils. The SIM and ID
 * fields can be filled from barcode scans and the GSM field from a contact pick. Those results
 * come back through onActivityResult, keyed by request codes 2, 3 and PICK_CONTACTS_REQUEST. When
 * SMS permission is granted, pendingConfirm is set, and onPostResume then shows SendSmsDialog
 * using the requestText and confirmMessage saved by activate. activate must therefore have run
 * before that dialog can carry a request.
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
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.belmelia.salesservices.dialog.SendSmsDialog
import com.belmelia.salesservices.utility.DeviceUtils

class SimChangeActivity : BaseActivity(), View.OnClickListener {

	/**
	 * The form fields are null until onCreate binds them, and every method that reads them with !!
	 * relies on onCreate having run first.
	 */
	private var gsmField: EditText? = null
	private var simField: EditText? = null
	private var idNoField: EditText? = null
	private var customerNameField: EditText? = null

	/**
	 * Built by activate and read again by onPostResume, so the dialog shown after a permission
	 * grant carries the last validated request.
	 */
	private var requestText: String? = null
	private var confirmMessage: String? = null
	/**
	 * Set only when SMS permission is granted and cleared on each onPostResume, so the deferred
	 * dialog appears at most once per grant.
	 */
	private var pendingConfirm = false
	/**
	 * Holds the last code seen in onRequestPermissionsResult, so the camera rationale Snackbar
	 * re-requests with the same scan code it arrived on.
	 */
	private var requestCode: Int = -1

	companion object {
		/**
		 * Codes 1 and 5 stay apart from the scan codes 2 and 3 used in getBarcode, because
		 * onRequestPermissionsResult and onActivityResult branch on these values.
		 */
		const val SMS_PERMISSION_REQUEST_CODE = 1
		const val PICK_CONTACTS_REQUEST = 5
	}

	/**
	 * Marks every empty or invalid field with an error. Only when no check fails does it build the
	 * request and hand it to DeviceUtils.sendSmsWithConfirm.
	 */
	private fun activate() {
		// Reset errors.
		gsmField!!.error = null
		simField!!.error = null
		idNoField!!.error = null
		customerNameField!!.error = null

		// Store values at the time of the activation attempt.
		val gsm = gsmField!!.text.toString()
		val sim = simField!!.text.toString()
		val idNo = idNoField!!.text.toString()
		val customerName = customerNameField!!.text.toString()

		// Each failing check overwrites focusView, so the last failing check in the order name,
		// ID, SIM, GSM decides the focus. For example, if the name and GSM both fail, GSM gets
		// focus.
		var cancel = false
		var focusView: View? = null

		// Check for a valid customer name.
		if (TextUtils.isEmpty(customerName)) {
			customerNameField!!.error = getString(R.string.error_field_required)
			focusView = customerNameField
			cancel = true
		}

		// Check for a valid id number.
		if (TextUtils.isEmpty(idNo)) {
			idNoField!!.error = getString(R.string.error_field_required)
			focusView = idNoField
			cancel = true
		}

		// Check for a valid sim number.
		if (TextUtils.isEmpty(sim)) {
			simField!!.error = getString(R.string.error_field_required)
			focusView = simField
			cancel = true
		} else if (!sim.startsWith(getString(R.string.prefix_sim)) || sim.length < 19) {
			simField!!.error = getString(R.string.error_invalid_sim)
			focusView = simField
			cancel = true
		}

		// Check for a valid gsm.
		if (TextUtils.isEmpty(gsm)) {
			gsmField!!.error = getString(R.string.error_field_required)
			focusView = gsmField
			cancel = true
		} else if (gsm.length < 9) {
			gsmField!!.error = getString(R.string.error_invalid_gsm)
			focusView = gsmField
			cancel = true
		}

		if (cancel) {
			// There was an error; don't attempt to send sms and focus the first
			// form field with an error.
			focusView!!.requestFocus()
		} else {
			// Send sms requesting changing of sim card.
			requestText = "${gsm}*${sim}*${idNo}*${customerName}"
			confirmMessage =
					"سيتم إرسال الطلب إلى الرقم 3722 لتفعيل شريحة بدل فاقد"
			// The body joins GSM, SIM, ID and name in that order with '*'. For example, 123456789,
			// S, 42 and N give 123456789*S*42*N. The same text and message are kept in fields for
			// the dialog in onPostResume.
			DeviceUtils.sendSmsWithConfirm(
				this,
				"3722",
				requestText.toString(),
				getString(R.string.dialog_confirm_title),
				confirmMessage.toString(),
				getString(R.string.msg_sms_request_sent),
				SMS_PERMISSION_REQUEST_CODE
			)
		}
	}

	// Scan code from barcode
	fun getBarcode(view: View) {
		// Maps the tapped scan button to request code 2 for the SIM field or 3 for the ID field,
		// and onActivityResult uses the same numbers to route the scanned text.
		when (view.id) {
			R.id.ibSimBarcode -> DeviceUtils.startBarcodeScan(
				this,
				2
			)
			R.id.ibIdBarcode -> DeviceUtils.startBarcodeScan(
				this,
				3
			)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Cancelled results and the contact pick end here; scan results are read below.
		if (resultCode != Activity.RESULT_OK || requestCode == PICK_CONTACTS_REQUEST) {
			if (requestCode == PICK_CONTACTS_REQUEST && resultCode == Activity.RESULT_OK) {
				// Only the first row of the picked contact URI is read, and only its NUMBER
				// column.
				val contactData: Uri = data!!.data!!
				val cursor =
					contentResolver.query(contactData, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)!!
				cursor.moveToFirst()
				val phone =
					cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
				cursor.close()
				// Strips '+', parentheses, spaces and hyphens, so '+1 (555) 010-2030' becomes
				// '15550102030'.
				gsmField?.setText(
					phone.replace("+", "").replace("(", "")
						.replace(")", "").replace(" ", "").replace("-", "")
				)
				gsmField?.requestFocus()
			}
			return
		}

		// Reached only with RESULT_OK for a non-contact code. The scanner's text comes in the
		// 'content' extra and fills the field that matches the code.
		when (requestCode) {
			// ID barcode scan
			3 -> {
				val barCode = data!!.getStringExtra("content")
				idNoField!!.setText(barCode)
				idNoField!!.requestFocus()
			}
			// SIM card barcode scan
			2 -> {
				val barCode = data!!.getStringExtra("content")
				simField!!.setText(barCode)
				simField!!.requestFocus()
			}
		}
	}

	override fun onBackPressed() {
		super.onBackPressed()
		// Runs after super so the reverse slide replaces the default exit animation.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.btnActivate -> activate()
			R.id.btnClear -> {
				gsmField!!.setText("")
				simField!!.setText("")
				idNoField!!.setText("")
				customerNameField!!.setText("")
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_sim_change)
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

		val toolbar = findViewById(R.id.toolbar) as Toolbar
		setSupportActionBar(toolbar)
		// The Up arrow is shown while the built-in title is hidden, since the tvTitle view inside
		// the toolbar displays the title with the custom font.
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setDisplayShowTitleEnabled(false)

		// Set custom font for toolbar title
		val titleTextView = toolbar.findViewById(R.id.tvTitle) as TextView
		val tf = Typeface.createFromAsset(assets, "fonts/appfont.otf")
		titleTextView.typeface = tf


		val font = Typeface.createFromAsset(assets, "fonts/appfont.otf")

		// Set up the activation form.
		gsmField = findViewById(R.id.etGsm) as EditText?
		gsmField!!.setSelection(gsmField!!.text.length)
		// The cursor is placed after any existing text, and the GSM field starts with focus.
		gsmField!!.requestFocus()
		simField = findViewById(R.id.etSim) as EditText?
		simField!!.setSelection(simField!!.text.length)
		idNoField = findViewById(R.id.etIdNo) as EditText?
		customerNameField = findViewById(R.id.etCustomerName) as EditText?
		val gsmInputLayout = findViewById(R.id.tiGsm) as TextInputLayout
		// Only the GSM and name input layouts, the name field and the two buttons get the custom
		// font, so the SIM and ID fields keep their default typeface.
		gsmInputLayout.setTypeface(font)
		val customerNameInputLayout = findViewById(R.id.tiCustomerName) as TextInputLayout
		customerNameInputLayout.setTypeface(font)
		customerNameField!!.setTypeface(font)

		val mActivateButton: Button = findViewById(R.id.btnActivate) as Button
		mActivateButton.setTypeface(font)
		val mClearButton: Button = findViewById(R.id.btnClear) as Button
		mClearButton.setTypeface(font)

	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				// Handle the back button
				finish()
				// Applied after finish so Up leaves with the same reverse slide as onBackPressed.
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}
	}

	/**
	 * The confirm dialog is shown here, after the activity has resumed, rather than inside
	 * onRequestPermissionsResult. The flag is cleared either way, so a later resume does not show
	 * it again.
	 */
	override fun onPostResume() {
		super.onPostResume()
		if (pendingConfirm) {
			val confirmDialog =
				SendSmsDialog.newInstance(
					"3722",
					requestText.toString(),
					getString(R.string.dialog_confirm_title),
					confirmMessage.toString(),
					getString(R.string.msg_sms_request_sent)
				)
			confirmDialog.show(supportFragmentManager, "confirm")
		}
		pendingConfirm = false
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// Saved before branching so the camera Snackbar action can re-request with the code this
		// result arrived on.
		this.requestCode = requestCode
		when (requestCode) {
			// An SMS grant only sets pendingConfirm. A denial shows an indefinite Snackbar whose
			// OK action asks for SEND_SMS again with the same code, and that result returns here.
			SMS_PERMISSION_REQUEST_CODE -> // If request is cancelled, the result arrays are empty.
				if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted
					pendingConfirm = true
				} else {
					// Show rationale to the user.
					Snackbar.make(
						findViewById<View>(R.id.root_layout),
						getString(R.string.msg_sms_permission_reason),
						Snackbar.LENGTH_INDEFINITE
					)
						.setAction(R.string.dialog_btn_ok) {
							// Request the permission.
							ActivityCompat.requestPermissions(
								this,
								arrayOf(Manifest.permission.SEND_SMS),
								SMS_PERMISSION_REQUEST_CODE
							)
						}.show()
				}
			else -> {
				// Any other code is treated as a scan code. On a grant it starts
				// BarcodeScannerActivity for a result with that same code, e.g. 2 for the SIM
				// field, which onActivityResult then routes.
				if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted
					startActivityForResult(
						Intent(this, BarcodeScannerActivity::class.java),
						requestCode
					)
				} else {
					// Show rationale to the user.
					Snackbar.make(
						findViewById<View>(R.id.root_layout),
						getString(R.string.msg_camera_permission_reason),
						Snackbar.LENGTH_INDEFINITE
					)
						.setAction(R.string.dialog_btn_ok) {
							// Request the permission.
							ActivityCompat.requestPermissions(
								this,
								arrayOf(Manifest.permission.CAMERA),
								this.requestCode
							)
						}.show()
				}
				return
			}
		}
	}

	/**
	 * Starts a contact phone picker whose result arrives in onActivityResult under
	 * PICK_CONTACTS_REQUEST and fills the GSM field. Any exception while building or starting the
	 * intent is caught and ignored, so the screen stays as it was.
	 */
	fun openContacts(view: View) {
		val intent: Intent
		try {
			intent = Intent(
				Intent.ACTION_PICK,
				Uri.parse("content://contacts")
			)
			// setDataAndType replaces the data given in the constructor and adds the phone-item
			// MIME type, so the pick returns a phone row whose NUMBER column onActivityResult
			// reads.
			intent.setDataAndType(
				Uri.parse("content://contacts"),
				ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
			)
			startActivityForResult(intent, PICK_CONTACTS_REQUEST)
		} catch (e: Exception) {
		}
	}
}
