/*
 * Shows the point-of-sale e-voucher menu as a vertical list of seven rows and handles the
 * call-permission answer that some of those rows request. onCreate sets up the toolbar and the
 * list, then passes the items, this activity and the list to SubMenuAdapter, which reacts to taps
 * by row position. When the permission dialog closes, onRequestPermissionsResult picks one of two
 * codes by request code and hands it to DeviceUtils.dialUssd, or shows why the permission is
 * needed.
 */
package com.belmelia.salesservices

import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belmelia.salesservices.adapter.SubMenuAdapter
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.DeviceUtils

/**
 * The point of sale's e-voucher menu, the sibling of DealerEvoucherActivity with SubMenuAdapter's
 * seven rows.
 */
class PosEvoucherActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dealer screen's layout is reused, so the list below is found by the rvDealerEvoucher
        // id.
        setContentView(R.layout.activity_dealer_evoucher)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { onBackPressed() }
        val toolbarTitleTextView = toolbar.findViewById<TextView>(R.id.tvTitle)
        toolbarTitleTextView.typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        toolbarTitleTextView.setText(R.string.item_pos_evoucher)

        val rvPosEvoucher = findViewById<RecyclerView>(R.id.rvDealerEvoucher)
        // The rows are added once and never change, so the RecyclerView can treat its own size as
        // fixed.
        rvPosEvoucher.setHasFixedSize(true)
        rvPosEvoucher.layoutManager = LinearLayoutManager(this)

        // SubMenuAdapter acts by position, so the rows keep this order.
        val listService = ArrayList<ServiceItem>()
        listService.add(ServiceItem(getString(R.string.item_current_balance), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.item_sell_scratch), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.item_sell_units), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.item_evoucher_billpay), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.item_change_password), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.item_evoucher_report), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.check_current_balance_title), null, R.mipmap.im_evoucher_bulletin))
        rvPosEvoucher.adapter = SubMenuAdapter(listService, this, rvPosEvoucher)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // SubMenuAdapter asks with request code 1 for *160*1 and 2 for *160*5.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DeviceUtils.dialUssd(this, requestCode, if (requestCode == 1) "tel:*160*1" else "tel:*160*5")
        } else {
            Toast.makeText(this, getString(R.string.msg_call_permission_reason), Toast.LENGTH_LONG).show()
        }
    }
}
