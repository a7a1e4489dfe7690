// Stand-in for Firebase Analytics: nothing is collected or sent; only the collection flag is kept.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    private var collectionEnabled = false

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        // The flag changes nothing here; Firebase turns collection on or off.
        collectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance

        internal fun getInstance(): FirebaseAnalytics = instance
    }
}
