/*
 * Shows the given list of service rows in a RecyclerView and turns a tap on a row into an action
 * chosen by its position. onCreateViewHolder picks one of two row layouts by the activity's
 * configured language. Both creating and binding a row hand its view to ItemSpringAnimator, which
 * is built from the same RecyclerView. Each holder sets the asset font on its title once and sends
 * clicks to onClick. onClick then uses the activity to pass a tel string to DeviceUtils.dialUssd
 * or to start another screen.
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
import com.belmelia.salesservices.ChangePasswordActivity
import com.belmelia.salesservices.UnitTransferActivity
import com.belmelia.salesservices.R
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.util.Locale

class ServiceAdapter(
    private val services: List<ServiceItem>,
    private val activity: Activity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder>() {

    private val itemAnimationHelper = ItemSpringAnimator(recyclerView)

    override fun getItemCount() = services.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        // On API 24 and newer the first locale of the list is read. Older versions only have the
        // single deprecated locale field.
        val lang = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.resources.configuration.locales[0].language
        } else {
            @Suppress("DEPRECATION")
            activity.resources.configuration.locale.language
        }
        // Only the English language code selects item_sub_l_list. Regional variants compare by
        // language alone, so they also get it, and every other language gets item_sub_list.
        val view = if (lang == Locale.ENGLISH.language) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_l_list, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_list, parent, false)
        }

        itemAnimationHelper.animateInitialItem(view)

        return ServiceViewHolder(view)
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        holder.title.text = services[position].title
        holder.thumbnail.setImageResource(services[position].imageRes)
        // Only row 0 gets the first-line image. Other rows get the layout's line image back.
        if (position == 0) holder.line.setImageResource(R.mipmap.im_bulletin_fline)
        else holder.line.setImageResource(R.mipmap.im_bulletin_1)

        itemAnimationHelper.animateOnScroll(holder.itemView, position)
    }

    inner class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val thumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val line: ImageView = itemView.findViewById(R.id.ivLine)
        val title: TextView = itemView.findViewById(R.id.tvTitle)

        init {
            // The font is loaded from assets once per holder, not on every bind.
            val fontFamily = Typeface.createFromAsset(activity.assets, "fonts/appfont.otf")
            title.typeface = fontFamily
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition can be NO_POSITION (-1) while the row is being removed or changed.
            // It then matches no branch, as do positions 3 and above, so the tap does nothing.
            when (adapterPosition) {
                0 -> {
                    DeviceUtils.dialUssd(activity, 1, "tel:*160*1")
                }

                1 -> {
                    activity.startActivity(Intent(activity, UnitTransferActivity::class.java).putExtra("target", "1"))
                }

                // Positions 1 and 2 both put the extra "target" with value "1" on the intent of
                // the screen they start.
                2 -> {
                    val intent = Intent(activity, ChangePasswordActivity::class.java)
                    intent.putExtra("target", "1")
                    activity.startActivity(intent)
                }
            }
        }
    }
}
