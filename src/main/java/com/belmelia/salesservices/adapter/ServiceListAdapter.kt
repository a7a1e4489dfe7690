/*
 * Shows a fixed-order menu of service rows and starts a different activity for each row position
 * when it is tapped. onCreateViewHolder inflates one of two row layouts depending on the current
 * language. onBindViewHolder fills the title, icon and divider image. Each ServiceViewHolder
 * listens for its own clicks and decides where to go from adapterPosition. The first row reads a
 * stored expiry value to choose between the login screen and prepaid activation. The second row
 * starts its screen with a shared-element transition that depends on the transition name set
 * during binding.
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
import com.belmelia.salesservices.LineTypeChangeActivity
import com.belmelia.salesservices.NewLoginActivity
import com.belmelia.salesservices.NewPrepaidActivationActivity
import com.belmelia.salesservices.PostpaidActivationActivity
import com.belmelia.salesservices.PrepaidActivationActivity
import com.belmelia.salesservices.R
import com.belmelia.salesservices.SimChangeActivity
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Menu adapter whose row order is fixed. Position 0 opens prepaid activation, or login first; 1
 * opens postpaid activation; 2 opens SIM change; 3 opens line type change; 4 opens prepaid
 * activation by SMS.
 */
class ServiceListAdapter(
    private val services: List<ServiceItem>,
    private val activity: Activity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder>() {

    /**
     * Built from the RecyclerView that hosts this adapter. New views and each bind are passed to
     * it along with their position.
     */
    private val itemAnimationHelper = ItemSpringAnimator(recyclerView)

    /**
     * Runs the language check each time a holder is created, so holders created after a language
     * change use the matching layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val config = activity.resources.configuration
        // On N and later, configuration.locales replaces the deprecated locale field, and its
        // first entry is the primary locale.
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        // Only the language part is compared, so any English locale, whatever its country, gets
        // item_sub_l_list and every other language gets item_sub_list.
        val v = if (locale.language == Locale.ENGLISH.language) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_l_list, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_list, parent, false)
        }
        itemAnimationHelper.animateInitialItem(v)
        return ServiceViewHolder(v)
    }

    override fun getItemCount(): Int { return services.size }

    /**
     * Rows are recycled, so every bind sets the title, icon and divider image again, and a reused
     * view never keeps another row's values.
     */
    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        val item = services[position]
        holder.title.text = item.title
        holder.thumbnail.setImageResource(item.imageRes)
        // The transition name must equal the "sublogo" name passed to makeSceneTransitionAnimation
        // in onClick, or the icon will not be matched as a shared element. Transition names exist
        // only from Lollipop on, hence the version check.
        if (position == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.thumbnail.transitionName = "sublogo"
        // Both branches set an image because of recycling: a view that showed row 0 must get the
        // ordinary divider back when it is bound to another row.
        if (position == 0) holder.line.setImageResource(R.mipmap.im_bulletin_fline)
        else holder.line.setImageResource(R.mipmap.im_bulletin_1)
        itemAnimationHelper.animateOnScroll(holder.itemView, position)
    }

    /**
     * An inner class, so it can reach the adapter's activity for the font asset and for starting
     * activities.
     */
    inner class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val thumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val line: ImageView = itemView.findViewById(R.id.ivLine)
        val title: TextView = itemView.findViewById(R.id.tvTitle)

        init {
            // Loads the font from assets once for each holder created, not once for each bind.
            title.typeface = Typeface.createFromAsset(activity.assets, "fonts/appfont.otf")
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is not bound to a
            // position, so no branch matches and the tap is ignored. Positions above 4 are ignored
            // too.
            when (adapterPosition) {
                0 -> {
                    // Login is required when the stored "ex" time is missing or has passed
                    val currentDate = Date()
                    val storedExpiry = PreferenceStore(activity).getString("ex")
                    val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH)
                    // A missing value falls back to the current time, which makes the check below
                    // pick login. A stored value that does not match the pattern makes parse throw
                    // ParseException.
                    val expiry = storedExpiry?.let { sdf.parse(it) } ?: currentDate
                    if (currentDate >= expiry) {
                        activity.startActivity(Intent(activity, NewLoginActivity::class.java))
                    } else {
                        activity.startActivity(Intent(activity, NewPrepaidActivationActivity::class.java))
                    }
                }
                1 -> {
                    // The Intent is created with the application context, while the activity still
                    // starts it and supplies the transition bundle.
                    val intent = Intent(activity.applicationContext, PostpaidActivationActivity::class.java)
                    val options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(activity, thumbnail, "sublogo")
                    activity.startActivity(intent, options.toBundle())
                }
                2 -> activity.startActivity(Intent(activity, SimChangeActivity::class.java))
                3 -> activity.startActivity(Intent(activity, LineTypeChangeActivity::class.java))
                4 -> activity.startActivity(Intent(activity, PrepaidActivationActivity::class.java))
            }
        }
    }
}
