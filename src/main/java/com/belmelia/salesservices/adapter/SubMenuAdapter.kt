/*
 * Backs a sub menu of seven actions: each row shows a ServiceItem, and tapping it either dials a
 * USSD code through DeviceUtils or starts one of five screens, selected by row position. Layout
 * choice by language and the ItemSpringAnimator calls on create and bind follow the same pattern
 * as the other menu adapters. Activities are started directly with no shared-element transition,
 * unlike the main and packages menus.
 */
package com.belmelia.salesservices.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.BillPayActivity
import com.belmelia.salesservices.ChangePasswordActivity
import com.belmelia.salesservices.CheckCurrentBalanceActivity
import com.belmelia.salesservices.R
import com.belmelia.salesservices.SellScratchActivity
import com.belmelia.salesservices.SellUnitsActivity
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.util.Locale

class SubMenuAdapter(
    private val services: List<ServiceItem>,
    private val activity: Activity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<SubMenuAdapter.SubViewHolder>() {

    /**
     * Created once from the list's RecyclerView and reused for every row.
     */
    private val recyclerHelper = ItemSpringAnimator(recyclerView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubViewHolder {
        val config = activity.resources.configuration
        val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        // Only the language code counts, so en_US and en_GB select the same English layout.
        val isEnglish = currentLocale.language == Locale.ENGLISH.language
        
        val view = if (isEnglish) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_l_list, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_list, parent, false)
        }
        recyclerHelper.animateInitialItem(view)
        
        return SubViewHolder(view)
    }
    
    override fun getItemCount(): Int = services.size
    
    override fun onBindViewHolder(holder: SubViewHolder, position: Int) {
        val data = services[position]
        holder.titleView.text = data.title
        holder.thumbnailView.setImageResource(data.imageRes)
        // Recycled holders need the separator reset in both directions, otherwise a reused first
        // row would keep its special image.
        if (position == 0) {
            holder.lineView.setImageResource(R.mipmap.im_bulletin_fline)
        } else {
            holder.lineView.setImageResource(R.mipmap.im_bulletin_1)
        }
        recyclerHelper.animateOnScroll(holder.itemView, position)
    }

    inner class SubViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val thumbnailView: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val lineView: ImageView = itemView.findViewById(R.id.ivLine)
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)

        init {
            val font = Typeface.createFromAsset(activity.assets, "fonts/appfont.otf")
            titleView.typeface = font
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Uses adapterPosition at tap time; positions past 6 or NO_POSITION (-1) match no
            // branch, and the tap has no effect.
            when (adapterPosition) {
                0 -> {
                    // Positions 0 and 5 both dial USSD, differing in the code and in the integer
                    // passed (1 and 2); how that integer is used is decided inside DeviceUtils.
                    DeviceUtils.dialUssd(activity, 1, "tel:*160*1")
                }
                1 -> {
                    val intent = Intent(activity, SellScratchActivity::class.java)
                    activity.startActivity(intent)
                }
                2 -> {
                    val intent = Intent(activity, SellUnitsActivity::class.java)
                    activity.startActivity(intent)
                }
                3 -> {
                    val intent = Intent(activity,BillPayActivity::class.java)
                    activity.startActivity(intent)
                }
                4 -> {
                    val intent = Intent(activity, ChangePasswordActivity::class.java)
                    // This row passes target "2"; the packages menu opens the same screen with
                    // "3".
                    intent.putExtra("target","2")
                    activity.startActivity(intent)
                }
                5 -> {
                    DeviceUtils.dialUssd(activity, 2, "tel:*160*5")

                }
                6 -> {
                    val intent = Intent(activity, CheckCurrentBalanceActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
