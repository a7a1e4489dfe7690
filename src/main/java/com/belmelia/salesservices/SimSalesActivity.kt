/*
 * Shows the SIM sales service entries in a vertical RecyclerView through ServiceListAdapter, with
 * their titles taken from string resources. The back button leaves with a reverse slide animation,
 * while the toolbar Up action finishes through supportFinishAfterTransition.
 */
package com.belmelia.salesservices

import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belmelia.salesservices.adapter.ServiceListAdapter
import com.belmelia.salesservices.data.model.ServiceItem

/**
 * Menu screen listing the five SIM sales services, all with the same bullet icon.
 */
class SimSalesActivity : BaseActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after super so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sim_sales)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val titleTextView = toolbar.findViewById(R.id.tvTitle) as TextView
        val tf = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        titleTextView.setTypeface(tf)

        (findViewById(R.id.ibBack) as ImageButton).setOnClickListener { onBackPressed() }

        // Entries go into the list in this order, each with null as the second argument.
        val simSalesList = ArrayList<ServiceItem>()
        simSalesList.add(ServiceItem(getString(R.string.item_prepaid_activation_new), null, R.mipmap.im_sim_bulletin))
        simSalesList.add(ServiceItem(getString(R.string.item_postpaid_activation), null, R.mipmap.im_sim_bulletin))
        simSalesList.add(ServiceItem(getString(R.string.item_sim_change), null, R.mipmap.im_sim_bulletin))
        simSalesList.add(ServiceItem(getString(R.string.item_line_type_change), null, R.mipmap.im_sim_bulletin))
        simSalesList.add(ServiceItem(getString(R.string.item_prepaid_activation), null, R.mipmap.im_sim_bulletin))

        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSimSales).apply {
            // Tells RecyclerView that its own size does not change with adapter contents, so item
            // changes need not trigger a full relayout.
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            // Inside apply, this is the RecyclerView, so the activity is passed as
            // this@SimSalesActivity and the RecyclerView itself goes in as the third argument.
            adapter = ServiceListAdapter(simSalesList, this@SimSalesActivity, this)
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up finishes after any pending shared-element return transition, without the
                // custom slide that onBackPressed applies.
                supportFinishAfterTransition()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
