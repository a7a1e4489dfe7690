/*
 * Builds the dealer e-voucher screen: a toolbar with a back button and a custom-font title, and a
 * vertical list of three service entries handed to ServiceAdapter together with this activity and
 * the RecyclerView. onCreate also stores the tel: URI that onRequestPermissionsResult later dials,
 * so a permission result must only arrive after onCreate has run. Back navigation, whether from
 * the toolbar button, the system back key or the home menu item, plays the reverse slide animation
 * only below API 21.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.belmelia.salesservices.adapter.ServiceAdapter
import com.belmelia.salesservices.data.model.ServiceItem

class DealerEvoucherActivity : BaseActivity() {

    /**
     * Holds the tel: URI prefix; it stays null until onCreate sets it.
     */
    private var dialNumber: String? = null
    /**
     * Request code used when the call permission is asked for again from the Snackbar action.
     */
    private val permissionRequestCode = 1

    //Method calls when back button of toolbar is pressed
    fun backPressed(view: View) {
        // Routes through onBackPressed so the same API-dependent exit animation applies.
        onBackPressed()
    }

    //When back button pressed screen is transit to secondary screen by some margin
    override fun onBackPressed() {
        super.onBackPressed()
        // On API 21 and above no custom animation is set here, so the default exit transition is
        // used.
        if (Build.VERSION.SDK_INT < 21) {
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_evoucher)

        //Screen transition animation
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

        //Toolbar
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        //BackButton of toolbar
        val backButton = findViewById(R.id.btnBack) as ImageButton
        backButton.setOnClickListener {
            onBackPressed()
        }

        //TextView of toolbar
        val toolbarTitleTextView = toolbar.findViewById(R.id.tvTitle) as TextView
        toolbarTitleTextView.typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")

        //Recyclerview for dealer e-voucher services
        val rvDealerEvoucher = findViewById(R.id.rvDealerEvoucher) as RecyclerView
        // Declares that adapter changes do not alter the RecyclerView's own size, letting it skip
        // full relayouts.
        rvDealerEvoucher.setHasFixedSize(true)
        rvDealerEvoucher.layoutManager = LinearLayoutManager(this)

        //List of services
        val listService = ArrayList<ServiceItem>()
        // All three entries share one icon and pass null as the second argument; their order here
        // is the order shown.
        listService.add(ServiceItem(getString(R.string.item_current_balance), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.item_balance_transfer), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.item_change_password), null, R.mipmap.im_evoucher_bulletin))

        val adapterEvoucher = ServiceAdapter(listService, this, rvDealerEvoucher)
        rvDealerEvoucher.adapter = adapterEvoucher

        // Set after the list is built; onRequestPermissionsResult dereferences it with !!, which
        // throws if it is still null.
        dialNumber = "tel:*160*1"
    }

    //Method is responsible for toolbar navigation icon click
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                //Screen transition animation depends on API level
                if (Build.VERSION.SDK_INT < 21) {
                    finish()
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                } else {
                    // API 21 and above finish through the activity transition framework instead of
                    // a plain finish.
                    supportFinishAfterTransition()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty grantResults array, which Android delivers when the request is interrupted,
        // falls through to the Toast just like a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Shown only when the permission is still not held; its indefinite duration keeps
                // it up until the OK action, which asks for CALL_PHONE again with
                // permissionRequestCode.
                Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_call_permission_reason), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.dialog_btn_ok, View.OnClickListener {
                            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), permissionRequestCode)
                        }).show()
            }
            // Uri.encode turns # into %23, so the stored prefix becomes tel:*160*1%23 before
            // ACTION_CALL is started.
            val uri = Uri.parse(dialNumber!! + Uri.encode("#"))
            val intent = Intent(Intent.ACTION_CALL, uri)
            startActivity(intent)

        } else {
            Toast.makeText(this, getString(R.string.msg_call_permission_reason), Toast.LENGTH_LONG).show()
        }
    }
}
