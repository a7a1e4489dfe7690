/*
 * Lists ServiceItem rows for a menu and turns each tap into either an SMS request behind a
 * confirmation dialog or the launch of another screen. onCreateViewHolder picks one of two row
 * layouts from the activity's language and hands each new view to ItemSpringAnimator.
 * onBindViewHolder fills the row and passes it to the same animator with its position. The inner
 * holder maps the tapped position to an action, so each row's behaviour depends on the order of
 * the list the caller passes in.
 */
package com.belmelia.salesservices.adapter

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.InsuranceTransferActivity
import com.belmelia.salesservices.PostActivFormActivity
import com.belmelia.salesservices.R
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ItemSpringAnimator
import java.util.Locale

class InsuranceMenuAdapter(
    private val services: List<ServiceItem>,
    private val activity: AppCompatActivity,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<InsuranceMenuAdapter.InsuranceViewHolder>() {

    /**
     * Built once per adapter around the list's RecyclerView and shared by every create and bind
     * call below.
     */
    private val recyclerHelper = ItemSpringAnimator(recyclerView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InsuranceViewHolder {
        val config = activity.resources.configuration
        // Configuration.locales exists from API 24; earlier releases only have the single locale
        // field, so both branches read the primary locale.
        val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        // Only the language code is compared, so en_US and en_GB both select the English layout.
        val isEnglish = currentLocale.language == Locale.ENGLISH.language
        
        val view = if (isEnglish) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_l_list, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_list, parent, false)
        }
        recyclerHelper.animateInitialItem(view)
        return InsuranceViewHolder(view)
    }
    
    override fun getItemCount(): Int = services.size
    
    override fun onBindViewHolder(holder: InsuranceViewHolder, position: Int) {
        val data = services[position]
        holder.titleView.text = data.title
        holder.thumbnailView.setImageResource(data.imageRes)
        // Both branches are needed because holders are recycled: without the else, a row reused
        // from position 0 would keep the first-row separator.
        if (position == 0) {
            holder.lineView.setImageResource(R.mipmap.im_bulletin_fline)
        } else {
            holder.lineView.setImageResource(R.mipmap.im_bulletin_1)
        }
        recyclerHelper.animateOnScroll(holder.itemView, position)
    }

    companion object {
        /**
         * Shared by both SMS branches and interpolated into their dialog text, so changing it
         * updates the destination and the wording together.
         */
        private const val INSURANCE_SMS_NUMBER = "9899"
    }
    
    inner class InsuranceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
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
            // adapterPosition is read at tap time, so it matches the current binding; a value with
            // no branch, such as NO_POSITION (-1) during a layout pass, leaves the tap ignored.
            when (adapterPosition) {
                0 -> {
                    // The dialog text quotes this code literally, so changing the code means
                    // changing the message string too.
                    val smsCode = "ر"
                    val title = activity.getString(R.string.dialog_confirm_title)
                    val message = activity.getString(R.string.msg_sms_sent)
                    DeviceUtils.sendSmsWithConfirm(activity, INSURANCE_SMS_NUMBER, smsCode, title, "سيتم إرسال الرمز \"ر\" إلى الرقم $INSURANCE_SMS_NUMBER لمعرفة قائمة الأرقام", message, 0)
                }
                1 -> {
                    val intent = Intent(activity, InsuranceTransferActivity::class.java)
                    activity.startActivity(intent)
                }
                2 -> {
                    val smsCode = "ت"
                    val title = activity.getString(R.string.dialog_confirm_title)
                    val message = activity.getString(R.string.msg_sms_request_sent)
                    DeviceUtils.sendSmsWithConfirm(activity, INSURANCE_SMS_NUMBER, smsCode, title, "سيتم إرسال الرمز \"ت\" إلى الرقم $INSURANCE_SMS_NUMBER لتأكيد مبلغ التأمين", message, 1)
                }
                3 -> {
                    val intent = Intent(activity, PostActivFormActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
