/*
 * Stores a language code through PreferenceStore and applies it as the default Locale and to a
 * Context's configuration. applySavedLanguage returns a Context configured for the stored code, or
 * for fallbackLanguage when none is stored. setLanguage stores and applies a code but does not
 * return the resulting Context.
 */
package com.belmelia.salesservices.utility

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.belmelia.salesservices.network.PreferenceStore
import java.util.Locale

object LocaleHelper {

    var fallbackLanguage = "en"
        private set
    var arabicCode = "ar"
        private set

    /**
     * Preference key under which the language code is stored; its value is not itself a language
     * choice.
     */
    private val languageKey = "en"

    private fun persistLanguage(context: Context, language: String) {
        PreferenceStore(context).apply { putString(languageKey, language) }
    }

    fun getSavedLanguage(context: Context): String {
        // If getString returns null, fallbackLanguage is used.
        return PreferenceStore(context).getString(languageKey) ?: fallbackLanguage
    }

    fun applySavedLanguage(context: Context): Context {
        return updateLocale(context, getSavedLanguage(context))
    }

    fun setLanguage(context: Context, language: String) {
        persistLanguage(context, language)
        updateLocale(context, language)
    }

    fun updateLocale(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        // A copy, so the createConfigurationContext branches leave the resources' own
        // configuration unchanged.
        val config = Configuration(configuration)
        var updatedContext = context
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                config.setLocale(locale)
                config.setLayoutDirection(locale)
                updatedContext = context.createConfigurationContext(config)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                config.setLocale(locale)
                config.setLayoutDirection(locale)
                updatedContext = context.createConfigurationContext(config)
            }
            else -> {
                config.locale = locale
                resources.updateConfiguration(config, resources.displayMetrics)
            }
        }
        return updatedContext
    }
}
