/*
 * Shows a list of SMS services. When a row is tapped, it asks DeviceUtils to confirm and then send
 * a fixed message text to a short number, both chosen by the row's position. Row visuals come from
 * the services list: onCreateViewHolder inflates a layout picked by the current locale language
 * and hands the view to ItemSpringAnimator, and onBindViewHolder fills the title, icon and divider
 * image and triggers the scroll animation. Click handling never reads ServiceItem, so the list
 * order must match the eleven hard-coded positions 0 to 10 in onClick, and rows past position 10
 * do nothing when tapped.
 */
package com.belmelia.salesservices.adapter

import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.R
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.util.Locale

/**
 * The recyclerView parameter is only used to build the animator and is not stored as a property.
 */
class SmsServiceAdapter(
    private val services: List<ServiceItem>,
    private val activity: AppCompatActivity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<SmsServiceAdapter.ViewHolder>() {

    /**
     * Holds the confirmation text of the latest tap. Each click branch overwrites it before
     * passing it on, so a dialog never shows text left over from an earlier tap.
     */
    private var hint = ""
    /**
     * Shared by all holders: animateInitialItem runs once per inflated view, and animateOnScroll
     * runs on every bind with the row position.
     */
    private val itemAnimationHelper = ItemSpringAnimator(recyclerView)

    /**
     * Declared inner so it can read the adapter's activity and hint; the holder itself is
     * registered as its row's click listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val thumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val line: ImageView = itemView.findViewById(R.id.ivLine)

        init {
            // Each new holder loads the font from the app assets, so fonts/appfont.otf must be
            // present or createFromAsset throws.
            title.typeface = Typeface.createFromAsset(activity.assets, "fonts/appfont.otf")
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Default destination shared by every branch except position 5.
            val num = "212"
            // Dispatch uses the row's current adapter position, not the bound ServiceItem.
            // NO_POSITION (-1) or any position above 10 matches no branch, so the tap does
            // nothing.
            when (adapterPosition) {
                0 -> {
                    // Each branch sets a hint quoting the same message text and number it sends.
                    // It then calls sendSmsWithConfirm with the activity, number, message, dialog
                    // title, hint, sent-confirmation text and the position as the last argument.
                    hint = "سيتم أرسال الرمز \"م\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "م", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 0
                    )
                }
                1 -> {
                    hint = "سيتم أرسال الرمز \"ش\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "ش", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 1
                    )
                }
                2 -> {
                    hint = "سيتم أرسال الرمز \"ش١\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "ش١", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 2
                    )
                }
                3 -> {
                    hint = "سيتم أرسال الرمز \"ش٢\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "ش٢", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 3
                    )
                }
                4 -> {
                    hint = "سيتم أرسال الرمز \"تسديد ش\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "تسديد ش", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 4
                    )
                }
                5 -> {
                    // This is the only branch with a different destination: both the hint and the
                    // call use 1717 instead of num.
                    hint = "سيتم أرسال الرمز \"ر\" إلى الرقم 1717 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, "1717", "ر", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 5
                    )
                }
                6 -> {
                    hint = "سيتم أرسال الرمز \"بدل فاقد\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "بدل فاقد", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 6
                    )
                }
                7 -> {
                    hint = "سيتم أرسال الرمز \"عرض\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "عرض", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 7
                    )
                }
                8 -> {
                    hint = "سيتم أرسال الرمز \"تفعيل نبأ\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "تفعيل نبأ", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 8
                    )
                }
                9 -> {
                    hint = "سيتم أرسال الرمز \"خطوات بيع خط الفوترة\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "خطوات بيع خط الفوترة", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 9
                    )
                }
                10 -> {
                    hint = "سيتم أرسال الرمز \"تعريف\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    DeviceUtils.sendSmsWithConfirm(
                        activity, num, "تعريف", activity.getString(R.string.dialog_confirm_title),
                        hint, activity.getString(R.string.msg_sms_sent), 10
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Current locale; Configuration.getLocales() exists from API 24 on
        val config = activity.resources.configuration
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(0) else config.locale

        // Inflate the custom layout based on language
        val view = when (locale.language) {

            // Only the language code is compared, so any English region variant such as en-GB gets
            // item_sub_l_list, and every other language gets item_sub_list.
            Locale.ENGLISH.language -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sub_l_list, parent, false)
            else -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sub_list, parent, false)
        }

        // Runs once per inflated view, before the holder exists; recycled views do not pass
        // through here again.
        itemAnimationHelper.animateInitialItem(view)

        // Return a new holder instance
        return ViewHolder(view)
    }

    // Returns the total count of items in the list
    override fun getItemCount(): Int {
        // Row count comes only from services, so a list longer than eleven still shows rows that
        // have no click action.
        return services.size
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = services[position]

        // Set data
        holder.title.text = service.title
        // Set on every bind, in sp so it follows the user's font scale, and it overrides whatever
        // size the layout declares.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        holder.thumbnail.setImageResource(service.imageRes)

        // Draw line 1st item
        if (position == 0)
            // Both branches set an image because holders are recycled. Without the else, a view
            // once used for row 0 would keep the first-row line at other positions.
            holder.line.setImageResource(R.mipmap.im_bulletin_fline)
        else holder.line.setImageResource(R.mipmap.im_bulletin_1)

        // Animate item on scroll
        itemAnimationHelper.animateOnScroll(holder.itemView, position)
    }
}
