/*
 * Fails a request with an IOException before OkHttp connects when DeviceUtils reports network type
 * 0. Callers see this like any other I/O failure.
 */
package com.belmelia.salesservices.network

import android.content.Context
import com.belmelia.salesservices.utility.DeviceUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stops a request with an IOException when DeviceUtils finds no network, before it goes out.
 */
class ConnectivityInterceptor(private val context: Context?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // A null context skips the check.
        if (context != null && DeviceUtils.getNetworkType(context) == 0) {
            throw IOException("No network connection")
        }
        return chain.proceed(chain.request())
    }
}
