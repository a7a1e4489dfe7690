/*
 * Shows a list of unit-transfer options, and each row position either dials a USSD code or opens
 * UnitTransferActivity with a "target" extra. Row creation, binding and the language-dependent
 * choice of layout follow the same pattern as the service menu adapter. Each UnitViewHolder
 * handles its own clicks and chooses the action from adapterPosition.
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
import com.belmelia.salesservices.R
import com.belmelia.salesservices.UnitTransferActivity
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.util.Locale

class UnitTransferListAdapter(
    private val services: List<ServiceItem>,
    private val activity: Activity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<UnitTransferListAdapter.UnitViewHolder>() {

    private val itemAnimationHelper = ItemSpringAnimator(recyclerView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
        val config = activity.resources.configuration
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        // Only the language is compared, so every English locale gets item_sub_l_list and all
        // other languages get item_sub_list.
        val v = if (locale.language == Locale.ENGLISH.language) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_l_list, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_list, parent, false)
        }
        itemAnimationHelper.animateInitialItem(v)
        return UnitViewHolder(v)
    }

    override fun getItemCount(): Int { return services.size }

    /**
     * Both divider branches set an image so a recycled view does not keep row 0's divider.
     */
    override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
        val item = services[position]
        holder.title.text = item.title
        holder.thumbnail.setImageResource(item.imageRes)
        // Only the first row gets im_bulletin_fline. Every other row, including one bound to
        // position 0 before, gets im_bulletin_1.
        if (position == 0) holder.line.setImageResource(R.mipmap.im_bulletin_fline)
        else holder.line.setImageResource(R.mipmap.im_bulletin_1)
        itemAnimationHelper.animateOnScroll(holder.itemView, position)
    }

    inner class UnitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val thumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val line: ImageView = itemView.findViewById(R.id.ivLine)
        val title: TextView = itemView.findViewById(R.id.tvTitle)

        init {
            // The typeface is loaded from the font asset each time a holder is created.
            title.typeface = Typeface.createFromAsset(activity.assets, "fonts/appfont.otf")
            itemView.setOnClickListener(this)
        }

        /**
         * The Intent is built before the position is checked, and only positions 1 and 2 start it.
         */
        override fun onClick(v: View) {
            val intent = Intent(activity, UnitTransferActivity::class.java)
            // When the holder has no position, adapterPosition is -1 and nothing happens.
            // Positions above 2 also do nothing.
            when (adapterPosition) {
                0 -> DeviceUtils.dialUssd(activity, 1, "tel:*102")
                1 -> {
                    // The extra is a String ("1" or "2"), not an Int, so the receiving activity
                    // has to read it as a string.
                    intent.putExtra("target", "1")
                    activity.startActivity(intent)
                }
                2 -> {
                    intent.putExtra("target", "2")
                    activity.startActivity(intent)
                }
            }
        }
    }
}
