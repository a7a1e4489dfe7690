/*
 * Lists sub-services and opens one of two evoucher screens when a row is tapped, using a
 * shared-element transition on the thumbnail where the platform supports it. onCreateViewHolder
 * picks a row layout by the current locale language and starts ItemSpringAnimator's entry
 * animation. onBindViewHolder fills the title, icon and divider, tags the icon with the transition
 * name and triggers the scroll animation. The destination depends only on the adapter position:
 * row 0 opens DealerEvoucherActivity and row 1 opens PosEvoucherActivity.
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
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.DealerEvoucherActivity
import com.belmelia.salesservices.PosEvoucherActivity
import com.belmelia.salesservices.R
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.util.Locale

class SubServiceAdapter(
    private val services: List<ServiceItem>,
    private val activity: Activity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<SubServiceAdapter.ViewHolder>() {

    /**
     * One animator per adapter, built from the RecyclerView passed in; the RecyclerView itself is
     * not kept.
     */
    private val itemAnimationHelper = ItemSpringAnimator(recyclerView)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val thumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val line: ImageView = itemView.findViewById(R.id.ivLine)

        init {
            // The font is loaded from assets once per created holder, not on each bind.
            title.setTypeface(Typeface.createFromAsset(activity.assets, "fonts/appfont.otf"))
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val position = adapterPosition
            var intent: Intent? = null

            when (position) {
                // Position, not the ServiceItem, picks the screen, so reordering services without
                // changing these branches changes which row opens which activity.
                0 -> intent = Intent(activity, DealerEvoucherActivity::class.java)
                1 -> intent = Intent(activity, PosEvoucherActivity::class.java)
            }
            // Any other position, such as NO_POSITION during a layout change, opens nothing.
            if (intent == null) return

            // Below API 21 there are no scene transitions, so a pair of window animations is
            // applied right after the activity starts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
            } else {
                // The thumbnail becomes the shared element under the name sublogo, which
                // onBindViewHolder sets as its transitionName. The started activity needs a view
                // with the same transition name for the element to be matched.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    thumbnail,
                    "sublogo"
                )
                activity.startActivity(intent, options.toBundle())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Current locale; Configuration.getLocales() exists from API 24 on
        val config = activity.resources.configuration
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(0) else config.locale

        // Inflate the custom layout based on language
        val view = when (locale.language) {

            // Only the language code is compared, so every English region gets item_sub_l_list and
            // all other languages get item_sub_list.
            Locale.ENGLISH.language -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sub_l_list, parent, false)
            else -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sub_list, parent, false)
        }

        itemAnimationHelper.animateInitialItem(view)

        // Return a new holder instance
        return ViewHolder(view)
    }

    // Returns the total count of items in the list
    override fun getItemCount(): Int {
        // Rows past position 1 are still shown but open nothing when tapped.
        return services.size
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = services[position]

        // Set data
        holder.title.text = service.title
        holder.thumbnail.setImageResource(service.imageRes)
        // Every bound thumbnail gets the same name. The click handler passes its own holder's
        // thumbnail, so only the tapped row's icon is animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) holder.thumbnail.transitionName = "sublogo"

        // Draw line 1st item
        if (position == 0) holder.line.setImageResource(R.mipmap.im_bulletin_fline)
        else holder.line.setImageResource(R.mipmap.im_bulletin_1)

        // Animate item on scroll
        itemAnimationHelper.animateOnScroll(holder.itemView, position)
    }
}
