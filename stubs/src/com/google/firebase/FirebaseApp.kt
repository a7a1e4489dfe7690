// Stand-in for Firebase's FirebaseApp (no registry serves Firebase here): keeps the application
// context that the Remote Config stand-in reads its defaults with.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp {
            // Each call replaces the kept app; Firebase returns the one already initialized.
            return FirebaseApp(context.applicationContext ?: context).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            instance ?: throw IllegalStateException("FirebaseApp is not initialized")
    }
}
