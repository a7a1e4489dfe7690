/*
 * Registration body for Moshi: posgsm, poscode, password and verifcode, each written under the
 * same JSON key name.
 */
package com.belmelia.salesservices.data.model

import com.squareup.moshi.Json

data class RegisterCredentials(

    @Json(name = "posgsm")
    val posgsm: String,

    @Json(name = "poscode")
    val poscode: String,

    @Json(name = "password")
    val password: String,

    @Json(name = "verifcode")
    val verifcode: String,
)
