// Stand-in for Firebase Crashlytics: no reports are sent; only the collection flag is kept.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    private var collectionEnabled = false

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        // The flag changes nothing here; Crashlytics would start or stop reporting.
        collectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
