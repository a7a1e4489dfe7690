/*
 * Handles SMS Retriever broadcasts. On success it takes the first six-digit run from the message
 * text and passes it to the registered OtpListener; on timeout it calls onTimeout. The listener is
 * held in a mutable field set through setListener, so it must be set before a broadcast arrives or
 * the result is only logged.
 */
package com.belmelia.salesservices.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.belmelia.salesservices.otp.OtpListener

class SmsBroadcastReceiver : BroadcastReceiver() {
    /**
     * Null until setListener is called; a null listener turns both outcomes into no-ops apart from
     * logging.
     */
    private var listener: OtpListener? = null

    companion object {
        const val ONE_TIME_CODE_REGEXP = "\\d{6}"
    }

    fun setListener(otpListener: OtpListener?) {
        listener = otpListener
    }

    override fun onReceive(context: Context?, intent: Intent) {
        Log.d(SmsBroadcastReceiver::class.java.simpleName, "onReceive")
        Log.d(SmsBroadcastReceiver::class.java.simpleName, "intent.action=" + intent.action)
        // Broadcasts with any other action are logged and then ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            Log.d(SmsBroadcastReceiver::class.java.simpleName, "intent action matched")
            val extras = intent.extras
            // Missing extras or a missing status leave status null, so nothing else runs.
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
            status?.let {
                Log.d(SmsBroadcastReceiver::class.java.simpleName, "status.statusCode = " + it.statusCode)
                // Status codes other than SUCCESS and TIMEOUT are ignored.
                when (it.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val smsMessage =
                            extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String?
                        Log.d(
                            SmsBroadcastReceiver::class.java.simpleName,
                            "onReceive: SUCCESS"
                        )
                        if (listener != null) {
                            // If the text has no six-digit run, find returns null and the !!
                            // throws. The catch logs it and the listener is not called.
                            try {
                                val regex = Regex(ONE_TIME_CODE_REGEXP)
                                // find returns the first match, so "Code 1234567" yields "123456".
                                val otp = regex.find("$smsMessage")
                                if (otp!!.value != "null") {
                                    listener?.onOtpReceived(otp.value)
                                    Log.d(
                                        SmsBroadcastReceiver::class.java.simpleName,
                                        "onReceive: OTP received"
                                    )
                                }
                            } catch (e: Exception) {
                                Log.d(
                                    SmsBroadcastReceiver::class.java.simpleName,
                                    "Exception:" + e.localizedMessage
                                )
                            }
                        }
                    }
                    CommonStatusCodes.TIMEOUT -> {
                        listener?.onTimeout()
                    }
                }
            }
        }
    }
}
