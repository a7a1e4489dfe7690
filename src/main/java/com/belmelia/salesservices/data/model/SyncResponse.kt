/*
 * Uses the same JSON keys as CheckResponse but different defaults: syncID may be null, while
 * StatusCode and Timeout are non-null Ints that default to 0.
 */
package com.belmelia.salesservices.data.model

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class SyncResponse(
    @SerializedName("ID") @Json(name = "ID")
    var syncID: Int? = null,

    @SerializedName("Identifier") @Json(name = "Identifier")
    var Identifier: String? = null,

    @SerializedName("StatusCode") @Json(name = "StatusCode")
    var StatusCode: Int = 0,

    @SerializedName("StatusMessage") @Json(name = "StatusMessage")
    var StatusMessage: String? = null,

    @SerializedName("Timeout") @Json(name = "Timeout")
    var Timeout: Int = 0
)
