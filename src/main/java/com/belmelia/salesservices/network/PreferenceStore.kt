/*
 * Persists session tokens, point-of-sale identifiers and app flags in the app's default
 * SharedPreferences under short string keys. The preferences object is looked up on first access,
 * not at construction. Every write goes through apply(), so the in-memory value changes at once
 * and the disk write happens in the background. Writing null through putString removes the key, so
 * readers then get their default.
 */
package com.belmelia.salesservices.network

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.belmelia.salesservices.data.model.TokenResponse

/**
 * Wrapper around the default SharedPreferences of the application.
 */
class PreferenceStore(context: Context?) {

    /**
     * Uses the application context so the store does not hold on to an activity.
     */
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context?.applicationContext)
    }

    // ---- Session ----

    fun saveSession(resp: TokenResponse) {
        // One editor for all seven fields, so a single apply() stores the whole token set
        // together.
        prefs.edit().apply {
            putString("at", resp.accessToken)
            putString("tt", resp.tokenType)
            putString("rt", resp.refreshToken)
            putLong("exi", resp.expiresIn)
            putString("u",  resp.userName)
            putString("ex", resp.expires)
            putString("is", resp.issued)
            apply()
        }
    }

    fun getAccessToken(): String?  = prefs.getString("at", null)
    fun getTokenType(): String?    = prefs.getString("tt", null)
    fun getRefreshToken(): String? = prefs.getString("rt", null)
    /**
     * Storing null removes only "at"; the refresh token and the other session fields stay.
     */
    fun clearAccessToken() = prefs.edit().putString("at", null).apply()
    fun getPosCode(): String?  = prefs.getString("pc", null)
    fun setPosCode(pc: String) = prefs.edit().putString("pc", pc).apply()
    fun getGuid(): String?   = prefs.getString("g", null)
    /**
     * A null value removes "g", so getGuid returns null afterward.
     */
    fun setGuid(value: String?)  = prefs.edit().putString("g", value).apply()
    fun getPosGsm(): String?  = prefs.getString("gs", null)
    fun setPosGsm(value: String) = prefs.edit().putString("gs", value).apply()
    // ---- Flags ----

    fun isRegistering(): Boolean          = prefs.getBoolean("Registering", false)
    /**
     * Only ever sets true. Clearing needs putBoolean or remove with "Registering".
     */
    fun setRegistering()                  = prefs.edit().putBoolean("Registering", true).apply()
    /**
     * Like setRegistering, setLoggingOut only writes true; clearing needs putBoolean or remove
     * with "LoggedOut".
     */
    fun isLoggedOut(): Boolean                       = prefs.getBoolean("LoggedOut", false)
    fun setLoggingOut()                              = prefs.edit().putBoolean("LoggedOut", true).apply()
    fun isAppDataUpdated(): Boolean       = prefs.getBoolean("AppDataUpdated", false)
    fun setAppDataUpdated(value: Boolean) = prefs.edit().putBoolean("AppDataUpdated", value).apply()

    // ---- Generic accessors ----

    fun putBoolean(key: String, value: Boolean)  = prefs.edit().putBoolean(key, value).apply()
    /**
     * A null value removes the key instead of storing an empty entry.
     */
    fun putString(key: String, value: String?)   = prefs.edit().putString(key, value).apply()
    fun putInt(key: String, value: Int)          = prefs.edit().putInt(key, value).apply()

    /**
     * A missing key reads as false.
     */
    fun getFlag(key: String): Boolean             = prefs.getBoolean(key, false)
    // Reads a boolean flag that defaults to true when it has never been stored.
    fun getFlagOrTrue(key: String): Boolean       = prefs.getBoolean(key, true)
    fun getString(key: String): String?          = prefs.getString(key, null)
    /**
     * A missing key reads as 0, the same as a stored 0; use isSet to tell them apart.
     */
    fun getInt(key: String): Int                 = prefs.getInt(key, 0)

    fun remove(key: String) = prefs.edit().remove(key).apply()
    fun isSet(key: String): Boolean               = prefs.contains(key)
}
