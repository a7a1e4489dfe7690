/*
 * Request body naming a sync record; syncId is written to JSON under the key "id" by Gson or
 * Moshi.
 */
package com.belmelia.salesservices.data.model

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class CheckRequest(

    @SerializedName("id")
    @Json(name = "id")
    val syncId: Int,

    @SerializedName("Identifier")
    @Json(name = "Identifier")
    val Identifier: String,
)
