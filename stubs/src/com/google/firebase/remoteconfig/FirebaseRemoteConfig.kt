// Stand-in for Firebase Remote Config: setDefaultsAsync reads the app's defaults XML
// (<defaultsMap><entry><key/><value/></entry>...) and getString returns those values. There is
// no config server, so fetchAndActivate keeps the defaults.
package com.google.firebase.remoteconfig

import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()

    /**
     * Parses at once and returns nothing, where Firebase returns a Task.
     */
    fun setDefaultsAsync(resourceId: Int) {
        val parser = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { values[it] = parser.text }
                }
            }
        }
        parser.close()
    }

    /**
     * Fetches and activates nothing, where Firebase returns a Task.
     */
    fun fetchAndActivate() {}

    fun getString(key: String): String = values[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
