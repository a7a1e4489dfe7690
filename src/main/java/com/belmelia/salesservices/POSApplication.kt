/*
 * Prepares Firebase when the process starts: keeps an analytics instance, initializes the default
 * Firebase app, then loads remote config defaults from an XML resource and starts an asynchronous
 * fetch that MainActivity later reads.
 */
package com.belmelia.salesservices

import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class POSApplication : MultiDexApplication() {

    private lateinit var analytics: FirebaseAnalytics

    override fun onCreate() {
        super.onCreate()
        analytics = Firebase.analytics
        initFirebase()
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()
    }
}
