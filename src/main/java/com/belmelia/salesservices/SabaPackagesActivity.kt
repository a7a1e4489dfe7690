/*
 * Shows a menu of four package-related services in a RecyclerView, each with the same icon and a
 * null second field. Taps are handled by PackagesMenuAdapter, which also receives the activity and
 * the RecyclerView. When the adapter's permission request returns, the activity dials a fixed code
 * if the first result was granted. Back navigation uses a manual reverse animation only below API
 * 21; on API 21 and later, Up uses supportFinishAfterTransition instead.
 */
package com.belmelia.salesservices

import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.adapter.PackagesMenuAdapter
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.DeviceUtils

class SabaPackagesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saba_packages)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)



        setSupportActionBar(toolbar)


        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener {onBackPressed() }

        val tvTitle =
            toolbar.findViewById<TextView>(R.id.tvTitle)
        tvTitle.setTypeface(
            Typeface.createFromAsset(
                assets,
                "fonts/appfont.otf"
            )
        )



        val rv: RecyclerView = findViewById(R.id.rvEvoucher)

        // The list's size never depends on its contents, so RecyclerView can skip re-measuring it.
        rv.setHasFixedSize(true)

        rv.layoutManager = LinearLayoutManager(this)






        // The order of the added items sets their display order, and the adapter receives the list
        // in that order.
        val posList = ArrayList<ServiceItem>()

        posList.add(
            ServiceItem(
                getString(R.string.item_sell_package),
                null,
                R.mipmap.im_evoucher_bulletin
            )
        )

        posList.add(
            ServiceItem(
                getString(R.string.item_change_password),
                null,
                R.mipmap.im_evoucher_bulletin
            )
        )

        posList.add(
            ServiceItem(
                getString(R.string.item_packages_pos_report),
                null,
                R.mipmap.im_evoucher_bulletin
            )
        )

        posList.add(
            ServiceItem(
                getString(R.string.item_packages_info),
                null,
                R.mipmap.im_evoucher_bulletin
            )
        )



        rv.adapter = PackagesMenuAdapter(posList, this, rv)



    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {

            // Below API 21 the activity finishes with the manual reverse animation. From API 21 it
            // lets the framework run any shared-element return transition.
            if (Build.VERSION.SDK_INT < 21) {
                finish()

                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)

            } else
                supportFinishAfterTransition()

            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PackagesMenuAdapter asks for CALL_PHONE before dialling the POS report.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DeviceUtils.dialUssd(this, requestCode, "tel:*171*3*1")
        }
    }

    override fun onBackPressed() {

        super.onBackPressed()

        // The manual back animation is applied only below API 21, matching the Up handling above.
        if (Build.VERSION.SDK_INT < 21) {
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)

        }
    }
}
