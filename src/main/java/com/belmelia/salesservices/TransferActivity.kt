/*
 * Lists three transfer service entries in a RecyclerView through UnitTransferListAdapter and
 * prepares the dial string *102 as a tel: URI. When a permission result arrives with its first
 * entry granted, the activity places an ACTION_CALL to that string, so onCreate must set ussdCode
 * before any such result. A denied result only shows a Toast.
 */
package com.belmelia.salesservices

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.belmelia.salesservices.adapter.UnitTransferListAdapter
import com.belmelia.salesservices.data.model.ServiceItem

class TransferActivity : BaseActivity() {

	/**
	 * Null until onCreate sets it; the call path reads it with !!.
	 */
	private var ussdCode: String? = null

	/**
	 * Takes a View so it fits the click-handler signature, and delegates to onBackPressed so the
	 * same reverse slide runs.
	 */
	fun backPressed(view: View) {
		onBackPressed()
	}

	override fun onBackPressed() {
		super.onBackPressed()
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_transfer)

		val toolbar = findViewById(R.id.toolbar) as Toolbar
		setSupportActionBar(toolbar)

		(findViewById(R.id.ibBack) as ImageButton).setOnClickListener { onBackPressed() }

		// Set custom font for toolbar title
		val titleTextView = toolbar.findViewById(R.id.tvTitle) as TextView
		val tf = Typeface.createFromAsset(assets, "fonts/appfont.otf")
		titleTextView.typeface = tf

		val transferList = ArrayList<ServiceItem>()
		transferList.add(ServiceItem(getString(R.string.item_current_balance), null, R.mipmap.im_transfer_bulletin))
		transferList.add(ServiceItem(getString(R.string.title_activity_transfer), null, R.mipmap.im_transfer_bulletin))
		transferList.add(ServiceItem(getString(R.string.item_transfer_bill), null, R.mipmap.im_transfer_bulletin))

		// This will pass data and context
		val myAdapter = UnitTransferListAdapter(transferList, this, findViewById(R.id.rvTransfer) as RecyclerView)

		// Setup for the RecyclerView
		val viewTransfer: RecyclerView = findViewById(R.id.rvTransfer) as RecyclerView
		viewTransfer.setHasFixedSize(true)
		val layoutManager = LinearLayoutManager(this)
		viewTransfer.layoutManager = layoutManager
		viewTransfer.adapter = myAdapter

		// Stored without the closing '#', which is appended only when the call URI is built.
		ussdCode = "tel:" + "*" + "102"

	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				// Handle the back button
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					finish()
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
				} else {
					supportFinishAfterTransition()
				}
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}
	}

	/**
	 * Every request code is handled the same way, and only the first grant result is checked.
	 */
	override fun onRequestPermissionsResult(
			requestCode: Int,
			permissions: Array<String>,
			grantResults: IntArray
	) {
		// If request is cancelled, the result arrays are empty.
		if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Permission is granted
			if(androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				// If CALL_PHONE is not held at this point, an indefinite Snackbar offers to
				// request it with code 1, and that result comes back into this same method.
				Snackbar.make(
					findViewById<View>(R.id.root_layout),
					getString(R.string.msg_call_permission_reason),
					Snackbar.LENGTH_INDEFINITE
				)
					.setAction(R.string.dialog_btn_ok) {
						// Request the permission.
						ActivityCompat.requestPermissions(
							this,
							arrayOf(Manifest.permission.CALL_PHONE),
							1
						)
					}.show()
			}
			// Uri.encode turns '#' into %23, giving tel:*102%23. A raw '#' would be parsed as the
			// start of a URI fragment rather than as part of the number.
			val intent = Intent(Intent.ACTION_CALL, Uri.parse(ussdCode!! + Uri.encode("#")))
			startActivity(intent)
		} else {
			// A denied or cancelled request only shows the reason as a long Toast; unlike the
			// Snackbar path, no re-request is offered.
			Toast.makeText(this, getString(R.string.msg_call_permission_reason), Toast.LENGTH_LONG).show()
		}
	}
}
