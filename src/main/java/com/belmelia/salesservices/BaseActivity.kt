package com.belmelia.salesservices

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import com.belmelia.salesservices.utility.LocaleHelper

abstract class BaseActivity : AppCompatActivity() {
    /**
     * The saved language must wrap the context before super, so that resources load in it.
     * Collection is switched on for every activity that attaches.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase))
        // Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // Analytics
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
    }

    /** Each toolbar holds its screen's own title, so the action bar does not add the app label. */
    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }
}
