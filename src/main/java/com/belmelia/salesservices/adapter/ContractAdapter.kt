package com.belmelia.salesservices.adapter

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.R
import com.belmelia.salesservices.entity.Contract
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ContractAdapter  (private val clickListener: (Contract, String) -> Unit) : ListAdapter<Contract,
        ContractAdapter.ContractViewHolder>(DIFF_CALLBACK) {

    /**
     * The timer of the last rejected-row bind. Every running timer is also kept by its row in
     * countDownTimers, so a new bind of the row and detaching the adapter cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    private val countDownTimers = HashMap<ContractViewHolder, CountDownTimer>()

    override fun onBindViewHolder(holder: ContractViewHolder, position: Int) {
        val contract = getItem(position)
        holder.bind(contract, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContractViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_contract, parent, false)
        return ContractViewHolder(itemView)
    }

    inner class ContractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Contract, clickListener: (Contract, String) -> Unit) {

            // The row's timer of its earlier contract is stopped, and the field cleared, so that
            // a bind outside the rejected branch leaves no timer running for this row.
            countDownTimers.remove(this)?.cancel()
            countDownTimer = null

            itemView.setOnClickListener {
                // The click reports the expiry view's text at click time: empty when no countdown
                // ran, the remaining time while counting, or the locked string once it finished.
                val expiryView = itemView.findViewById<TextView>(R.id.tvSimStatusExpire)
                clickListener(item,expiryView.text.toString())
            }

            itemView.findViewById<TextView>(R.id.tvSimCode).text = item.sim
            itemView.findViewById<TextView>(R.id.tvRespDate).text = item.addDate.formatDate("yyyy-MM-dd HH:mm:ss")
            itemView.findViewById<TextView>(R.id.tvSimStatusDate).text = item.statusDate.formatDate("yyyy-MM-dd HH:mm:ss")
            // Reset on every bind so a recycled row never shows another contract's countdown. Only
            // the rejected branch makes it visible again.
            itemView.findViewById<TextView>(R.id.tvSimStatusExpire).apply {
                text = null
                visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tvName).text = "${item.firstName} ${item.middleName} ${item.thirdName} ${item.lastName}"
            itemView.findViewById<TextView>(R.id.tvId).text = item.serial.toString()

            val statusIcon = itemView.findViewById<AppCompatImageView>(R.id.ivSimStatus)
            val message = itemView.findViewById<TextView>(R.id.tvRespMessage)

            // status picks the icon, message text and colour. The icon id is also stored in the view
            // tag.
            if (item.status == "0") {
                statusIcon.setImageResource(R.mipmap.im_sim_gray)
                statusIcon.tag = R.mipmap.im_sim_gray
                message.text = ""
                message.setTextColor(ContextCompat.getColor(itemView.context, R.color.simNewColor))
                message.visibility = View.GONE
            } else if (item.status == "1") {
                statusIcon.setImageResource(R.mipmap.ic_sim_inprocess)
                statusIcon.tag = R.mipmap.ic_sim_inprocess
                message.text = item.statusError
                message.setTextColor(ContextCompat.getColor(itemView.context, R.color.simInProcessColor))
                message.visibility = View.VISIBLE
            } else if (item.status == "2") {
                statusIcon.setImageResource(R.mipmap.im_sim_approved)
                statusIcon.tag = R.mipmap.im_sim_approved
                message.text = item.statusError
                message.setTextColor(ContextCompat.getColor(itemView.context, R.color.simApproveColor))
                message.visibility = View.VISIBLE
            } else if (item.status == "3") {
                // A time-out of 9999 marks a locked contract with no countdown. Any other time-out
                // is used as a number of hours.
                if (item.timeOut == 9999) {
                    statusIcon.setImageResource(R.mipmap.im_sim_black)
                    statusIcon.tag = R.mipmap.im_sim_black
                    message.visibility = View.VISIBLE
                    message.setTextColor(ContextCompat.getColor(itemView.context, R.color.simLockedColor))
                    message.text = item.statusError
                } else {
                    statusIcon.setImageResource(R.mipmap.im_sim_rejected)
                    statusIcon.tag = R.mipmap.im_sim_rejected
                    message.text = item.statusError
                    message.setTextColor(ContextCompat.getColor(itemView.context, R.color.simRejectColor))
                    message.visibility = View.VISIBLE

                    // Counts down until `timeOut` hours after the status date have passed
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    val now = Date()

                    var futureTime = now

                    try {
                        val calendar = Calendar.getInstance()

                        // A null status date formats to "", which the parser rejects, so
                        // futureTime stays at now.
                        item.statusDate.formatDate("yyyy-MM-dd HH:mm:ss").let {
                            val parsedDate = sdf.parse(it)
                            calendar.timeInMillis = (parsedDate ?: now).time
                        }

                        // A status date of 10:00 with a time-out of 48 gives a deadline of 10:00
                        // two days later.
                        calendar.add(Calendar.HOUR, item.timeOut)
                        futureTime = calendar.time
                    } catch (e: ParseException) {
                        // an unparsable date leaves nothing to count down
                    }

                    // This is zero or negative once the deadline has passed. CountDownTimer.start
                    // then calls onFinish at once.
                    val differenceTime = futureTime.time - now.time

                    // Ticks come every 5000 ms, so the seconds shown move in steps of about five.
                    countDownTimer = object : CountDownTimer(differenceTime, 5000) {

                        override fun onFinish() {
                            itemView.findViewById<TextView>(R.id.tvSimStatusExpire).apply {
                                text = context.getString(R.string.locked)
                            }
                            // Fires the row's click so the listener receives the contract with the
                            // locked text.
                            itemView.performClick()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            val second = (millisUntilFinished / 1000).toInt() % 60
                            val minute = (millisUntilFinished / (1000 * 60) % 60).toInt()
                            val hour = (millisUntilFinished / (1000 * 60 * 60) % 24)
                            // Whole days are folded into the hours. 90,061,000 ms gives day 1,
                            // hour 1, minute 1, second 1, shown as "25:01:01".
                            val day = millisUntilFinished / (1000 * 60 * 60 * 24)

                            itemView.findViewById<TextView>(R.id.tvSimStatusExpire).apply {
                                text = String.format(Locale.US, "%02d:%02d:%02d", hour + day * 24, minute, second)
                            }
                        }
                    }

                    countDownTimer?.let {
                        countDownTimers[this] = it
                        it.start()
                        itemView.findViewById<TextView>(R.id.tvSimStatusExpire).apply {
                            visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * A null date yields "" instead of throwing.
     */
    private fun Date?.formatDate(style: String): String {
    return this?.run {
        SimpleDateFormat(style,Locale.US).format(this)
    } ?: ""
}

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        countDownTimers.values.forEach { it.cancel() }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    companion object {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Contract>() {
            override fun areItemsTheSame(oldItem: Contract, newItem: Contract): Boolean {
                return (oldItem == newItem)
            }

            override fun areContentsTheSame(oldItem: Contract, newItem: Contract): Boolean {
                // Only serial, status and statusError are compared, so changes in other fields
                // do not rebind the row.
                return oldItem.serial == newItem.serial && oldItem.status == newItem.status && oldItem.statusError == newItem.statusError
            }
        }
    }
}
