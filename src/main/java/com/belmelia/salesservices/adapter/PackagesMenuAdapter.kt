/*
 * Backs the packages menu: rows are built like the other menu adapters, with a language-chosen
 * layout and ItemSpringAnimator calls on create and bind. A tap either dials a USSD code through
 * DeviceUtils or builds an Intent. Any Intent is started with a shared-element transition that
 * uses the thumbnail tagged "sublogo" during binding. The nullable intent ties the two halves of
 * onClick together: the branch that only dials leaves it null, so nothing is launched.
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
import com.belmelia.salesservices.ChangePasswordActivity
import com.belmelia.salesservices.PackagesInfoActivity
import com.belmelia.salesservices.R
import com.belmelia.salesservices.SellPackageActivity
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.util.Locale

class PackagesMenuAdapter(
    private val services: List<ServiceItem>,
    private val activity: Activity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<PackagesMenuAdapter.PackagesViewHolder>() {

    /**
     * One animator per adapter, shared across all rows.
     */
    private val recyclerHelper = ItemSpringAnimator(recyclerView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackagesViewHolder {
        val config = activity.resources.configuration
        val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        // Compares language codes only, so every English variant gets item_sub_l_list.
        val isEnglish = currentLocale.language == Locale.ENGLISH.language
        
        val view = when {
            isEnglish -> LayoutInflater.from(parent.context).inflate(R.layout.item_sub_l_list, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.item_sub_list, parent, false)
        }
        // Item Animation
        recyclerHelper.animateInitialItem(view)
        return PackagesViewHolder(view)
    }
    
    override fun getItemCount(): Int = services.size
    
    override fun onBindViewHolder(holder: PackagesViewHolder, position: Int) {
        val data = services[position]
        holder.titleView.text = data.title
        holder.thumbnailView.setImageResource(data.imageRes)

        // View.setTransitionName exists from API 21; setting it here keeps every bound thumbnail
        // named "sublogo", the same name onClick passes to makeSceneTransitionAnimation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.thumbnailView.transitionName = "sublogo"
        }

        // Both branches are required because recycled holders would otherwise keep the previous
        // separator image.
        if (position == 0) {
            holder.lineView.setImageResource(R.mipmap.im_bulletin_fline)
        } else {
            holder.lineView.setImageResource(R.mipmap.im_bulletin_1)
        }
        recyclerHelper.animateOnScroll(holder.itemView, position)
    }

    inner class PackagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val thumbnailView: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val lineView: ImageView = itemView.findViewById(R.id.ivLine)

        init {
            val font = Typeface.createFromAsset(activity.assets, "fonts/appfont.otf")
            titleView.typeface = font
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Stays null for the dial branch and for unmatched positions such as NO_POSITION (-1),
            // which skips the launch below.
            var intent: Intent? = null
            when (adapterPosition) {
                0 -> {
                    intent = Intent(activity, SellPackageActivity::class.java)
                }
                1 -> {
                    intent = Intent(activity, ChangePasswordActivity::class.java)
                    // This row passes target "3"; the sub menu opens the same screen with "2".
                    intent.putExtra("target","3")
                }
                2 -> {
                    DeviceUtils.dialUssd(activity, 1, "tel:*171*3*1")
                }
                3 -> {
                    intent = Intent(activity, PackagesInfoActivity::class.java)

                }
            }

            // Add animated shared element logo
            if (intent != null) {
                val options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, thumbnailView, "sublogo")
                activity.startActivity(intent, options.toBundle())
            }
        }
    }
}
