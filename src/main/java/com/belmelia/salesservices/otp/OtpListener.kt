/*
 * Callbacks for a one-time code read from SMS, or for a wait that timed out.
 */
package com.belmelia.salesservices.otp

interface OtpListener {
    fun onOtpReceived(otp: String?)

    fun onTimeout()
}
