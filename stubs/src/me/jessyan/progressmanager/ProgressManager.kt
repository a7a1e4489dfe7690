// Stand-in for me.jessyan's ProgressManager (not served by any registry here): the app only hands
// its OkHttp builder through with(), which gets it back unchanged as no progress is listened to.
package me.jessyan.progressmanager

import okhttp3.OkHttpClient

class ProgressManager private constructor() {
    /**
     * The real library adds a network interceptor here.
     */
    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder

    companion object {
        private val instance = ProgressManager()

        @JvmStatic
        fun getInstance(): ProgressManager = instance
    }
}
