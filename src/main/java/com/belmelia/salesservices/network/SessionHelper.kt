/*
 * Reads and saves the login session through PreferenceStore. Each property builds a new
 * PreferenceStore on every access, so nothing is cached here and each read returns what was last
 * saved.
 */
package com.belmelia.salesservices.network

import android.content.Context
import com.belmelia.salesservices.data.model.TokenResponse

class SessionHelper(private val context: Context?)
{

    val guid: String?
 get() = PreferenceStore(context).getGuid()


    val refreshToken: String?
    get() = PreferenceStore(context).getRefreshToken()

    val accessToken: String?
        get() = PreferenceStore(context).getAccessToken()


    val tokenType: String?
        get() = PreferenceStore(context).getTokenType()


    fun saveLogin( resp: TokenResponse) {
        PreferenceStore(context).saveSession(resp)
    }
}
