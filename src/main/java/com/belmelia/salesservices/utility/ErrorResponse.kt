/*
 * Gson model for an error body; message is read from any of four accepted keys.
 */
package com.belmelia.salesservices.utility

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorResponse {
    @Expose
    @SerializedName("Message", alternate = ["error", "Error", "message"])
    val message: String? = null
}
