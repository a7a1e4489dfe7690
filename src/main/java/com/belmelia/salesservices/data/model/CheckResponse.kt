/*
 * Result of a check call, filled by Gson or Moshi from the capitalized JSON keys shown. Only
 * syncID has a non-null default of 0; every other field defaults to null.
 */
package com.belmelia.salesservices.data.model

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class CheckResponse(
    @SerializedName("ID") @Json(name = "ID")
    var syncID: Int = 0,

    @SerializedName("Identifier") @Json(name = "Identifier")
    var Identifier: String? = null,

    @SerializedName("StatusCode") @Json(name = "StatusCode")
    var StatusCode: Int? = null,

    @SerializedName("StatusMessage") @Json(name = "StatusMessage")
    var StatusMessage: String? = null,

    @SerializedName("Timeout") @Json(name = "Timeout")
    var Timeout: Int? = null,

)
