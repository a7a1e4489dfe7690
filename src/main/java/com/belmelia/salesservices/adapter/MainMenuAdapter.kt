/*
 * Backs the main menu list: each ServiceItem becomes a row, and tapping a row opens one of five
 * screens chosen by its position. Row creation and binding mirror the other menu adapters,
 * choosing a layout by language and feeding each view to ItemSpringAnimator. On API 21 and later
 * the launch carries a shared-element transition from the row's thumbnail. Older releases fall
 * back to a slide animation.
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
import com.belmelia.salesservices.EvoucherActivity
import com.belmelia.salesservices.InfoActivity
import com.belmelia.salesservices.R
import com.belmelia.salesservices.SabaPackagesActivity
import com.belmelia.salesservices.SimSalesActivity
import com.belmelia.salesservices.TransferActivity
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.util.Locale

/**
 * A RecyclerView Adapter class to handle data shown in the main menu activity.
 */
class MainMenuAdapter(
    private val services: List<ServiceItem>,
    private val activity: Activity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<MainMenuAdapter.MainViewHolder>() {

    /**
     * Created once per adapter around the list's RecyclerView and reused by every create and bind
     * call.
     */
    private val recyclerHelper = ItemSpringAnimator(recyclerView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val config = activity.resources.configuration
        val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        // Language code only: any English locale, for example en_US, inflates item_main_l_list,
        // and every other language inflates item_main_list.
        val isEnglish = currentLocale.language == Locale.ENGLISH.language

        val view = if (isEnglish) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_main_l_list, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_main_list, parent, false)
        }
        recyclerHelper.animateInitialItem(view)
        return MainViewHolder(view)
    }
    
    override fun getItemCount(): Int = services.size
    
    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val data = services[position]
        holder.titleView.text = data.title
        holder.thumbnailView.setImageResource(data.imageRes)
        // The else branch resets recycled rows; without it a holder first bound at position 0
        // would carry the first-row separator to other positions.
        if (position == 0) {
            holder.lineView.setImageResource(R.mipmap.im_bulletin_fline)
        } else {
            holder.lineView.setImageResource(R.mipmap.im_bulletin_1)
        }
        recyclerHelper.animateOnScroll(holder.itemView, position)
    }

    inner class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val thumbnailView: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val lineView: ImageView = itemView.findViewById(R.id.ivLine)
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)

        init {
            val font = Typeface.createFromAsset(activity.assets, "fonts/appfont.otf")
            titleView.typeface = font
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Positions outside 0 to 4, including NO_POSITION (-1) while the list is being laid
            // out, return before any launch, so the tap does nothing.
            val intent = when (adapterPosition) {
                0 -> Intent(activity.applicationContext, EvoucherActivity::class.java)
                1 -> Intent(activity.applicationContext, SimSalesActivity::class.java)
                2 -> Intent(activity.applicationContext, SabaPackagesActivity::class.java)
                3 -> Intent(activity.applicationContext, TransferActivity::class.java)
                4 -> Intent(activity.applicationContext, InfoActivity::class.java)
                else -> return
            }

            // Add animated shared element logo
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // overridePendingTransition has to follow startActivity directly to replace that
                // launch's default animation.
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
            } else {
                // The name "logo" has to match the transition name of the receiving view in the
                // started screen for the thumbnail to animate across.
                val options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, thumbnailView, "logo")
                activity.startActivity(intent, options.toBundle())
            }
        }
    }
}
