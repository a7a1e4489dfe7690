/*
 * Carries a password change: the posgsm value with the old and new passwords, serialized by Moshi.
 */
package com.belmelia.salesservices.data.model

import com.squareup.moshi.Json

data class ChangePassword(
    @Json(name = "posgsm")
    val posgsm: String,

    @Json(name = "oldPassword")
    val oldPassword: String,

    @Json(name = "newPassword")
    val newPassword: String,
)
