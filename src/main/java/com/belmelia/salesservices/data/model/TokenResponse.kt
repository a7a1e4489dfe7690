/*
 * Token reply mapped from JSON by Gson or Moshi into mutable fields that start as null, except
 * expiresIn.
 */
package com.belmelia.salesservices.data.model

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class TokenResponse {

    @SerializedName("access_token")
    @Json(name = "access_token")
    var accessToken: String? = null

    @SerializedName("token_type")
    @Json(name = "token_type")
    var tokenType: String? = null

    /**
     * Non-null Long, so if expires_in is never set the value stays 0 rather than null.
     */
    @SerializedName("expires_in")
    @Json(name = "expires_in")
    var expiresIn: Long = 0

    @SerializedName("refresh_token")
    @Json(name = "refresh_token")
    var refreshToken: String? = null

    @SerializedName("userName")
    @Json(name = "userName")
    var userName: String? = null

    /**
     * The keys .issued and .expires start with a dot, so they are mapped explicitly; both are kept
     * as raw strings, not parsed dates.
     */
    @SerializedName(".issued")
    @Json(name = ".issued")
    var issued: String? = null

    @SerializedName(".expires")
    @Json(name = ".expires")
    var expires: String? = null


}
