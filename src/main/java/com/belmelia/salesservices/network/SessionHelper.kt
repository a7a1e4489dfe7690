package com.belmelia.salesservices.network

import android.content.Context
import com.belmelia.salesservices.data.model.LoginResponse

/**
 * Each getter builds a new PreferenceStore and reads it on every access, so nothing is cached
 * here.
 */
class SessionHelper(private val context: Context?)
{

    val guid: String?
 get() = PreferenceStore(context).guid


    val refreshToken: String?
    get() = PreferenceStore(context).refreshToken

    val accessToken: String?
        get() = PreferenceStore(context).accessToken


    val tokenType: String?
        get() = PreferenceStore(context).tokenType


    fun saveLogin( resp: LoginResponse) {
        PreferenceStore(context).saveSession(resp)
    }
}
