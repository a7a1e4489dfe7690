/*
 * Builds the e-voucher menu screen: a toolbar with a back button and a custom-font title, and a
 * vertical list of two service entries handed to SubServiceAdapter along with this activity and
 * the RecyclerView. Back navigation from the toolbar button, the system back key or the home item
 * plays a reverse slide animation only below API 21, while newer levels finish through the
 * transition framework.
 */
package com.belmelia.salesservices

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belmelia.salesservices.adapter.SubServiceAdapter
import com.belmelia.salesservices.data.model.ServiceItem

class EvoucherActivity : BaseActivity() {

    //When back button pressed screen is transit to secondary screen by some margin
    override fun onBackPressed() {
        super.onBackPressed()
        // The reverse animation is set after super.onBackPressed so it applies to the finishing
        // activity's exit; API 21 and above keep the default transition.
        if (Build.VERSION.SDK_INT < 21) {
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evoucher)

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

        //Recyclerview for e-voucher services
        val rvEvoucher = findViewById(R.id.rvEvoucher) as RecyclerView
        // Declares that adapter changes do not change the RecyclerView's size, so it can skip full
        // relayouts.
        rvEvoucher.setHasFixedSize(true)
        rvEvoucher.layoutManager = LinearLayoutManager(this)

        //List of services
        val listService = ArrayList<ServiceItem>()
        // Both entries share one icon and pass null as the second argument; list order is display
        // order.
        listService.add(ServiceItem(getString(R.string.item_dealer_evoucher), null, R.mipmap.im_evoucher_bulletin))
        listService.add(ServiceItem(getString(R.string.item_pos_evoucher), null, R.mipmap.im_evoucher_bulletin))

        // Unlike the dealer screen, this list uses SubServiceAdapter, which also receives the
        // activity and the RecyclerView.
        val adapterEvoucher = SubServiceAdapter(listService, this, rvEvoucher)
        rvEvoucher.adapter = adapterEvoucher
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
                    supportFinishAfterTransition()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
