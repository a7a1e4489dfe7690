/*
 * Login body for Moshi, carrying username, password and grant_type under those exact JSON keys.
 */
package com.belmelia.salesservices.data.model

import com.squareup.moshi.Json

data class LoginCredentials(

    @Json(name = "username")
    val username: String,

    @Json(name = "password")
    val password: String,

    @Json(name = "grant_type")
    val grant_type: String,
)
