/*
 * Shows a fixed list of four activation steps in a vertical RecyclerView through
 * InsuranceMenuAdapter. Each step is a title string with a bulletin image and a null second value.
 * Back and up navigation finish the screen and add the slide animation only below Lollipop. On
 * Lollipop and above, up navigation uses supportFinishAfterTransition instead. The back
 * ImageButton is found through getCachedView, a lazily created map from view id to view.
 */
package com.belmelia.salesservices

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.adapter.InsuranceMenuAdapter
import com.belmelia.salesservices.data.model.ServiceItem
import java.util.ArrayList
import java.util.HashMap

class PostpaidActivationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_postpaid_activation)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        (getCachedView(R.id.ibBack) as ImageButton).setOnClickListener { onBackPressed() }
        val title = toolbar.findViewById<TextView>(R.id.tvTitle)
        title.typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        val servicesList = ArrayList<ServiceItem>()
        servicesList.add(ServiceItem(getString(R.string.item_step_1),
                null,
                R.mipmap.im_bulletin_1))
        servicesList.add(ServiceItem(getString(R.string.item_step_2),
                null,
                R.mipmap.im_bulletin_2))
        servicesList.add(ServiceItem(getString(R.string.item_step_3),
                null,
                R.mipmap.im_bulletin_3))
        servicesList.add(ServiceItem(getString(R.string.item_step_4),
                null,
                R.mipmap.im_bulletin_4))
        val recyclerView = findViewById<RecyclerView>(R.id.rvPostpaidActivation)
        // The list is never changed after it is built here, so the fixed-size hint holds.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = InsuranceMenuAdapter(servicesList, this, recyclerView)
        recyclerView.adapter = adapter
    }

    fun backPressed(view: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // On Lollipop and above, the default transition is left in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                finish()
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
            } else {
                supportFinishAfterTransition()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Created on the first getCachedView call, not at construction.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        // A null lookup is stored too, but a stored null looks the same as a miss, so an id that
        // is not found is searched again with findViewById on every call.
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
