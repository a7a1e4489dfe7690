/*
 * Adds headers to each outgoing OkHttp request: a guid header always, and an Authorization header
 * of the stored token type and access token when a token is saved. Values are read from
 * SessionHelper on every call, so a token saved by a refresh is used by the next request.
 */
package com.belmelia.salesservices.network

import android.content.Context
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor(private val context: Context?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val guid: String = SessionHelper(context).guid.toString()
        val accessToken: String? = SessionHelper(context).accessToken
        val tokenType: String? = SessionHelper(context).tokenType

        //Add GUIDHEADER
        var request: Request = chain.request().newBuilder()
            .addHeader("guid",guid)
            .build()

        Log.d("guidHeader=", request.header("guid").toString())


        //Add Access Token in Headers
        if (accessToken!=null) {


            // A request whose path has a segment equal to token or settings goes out with only the
            // guid header.
            if (!chain.request().url.pathSegments.contains("token") &&
                !chain.request().url.pathSegments.contains("settings"))
            {
            request = request.newBuilder()
                .addHeader("Authorization", "$tokenType $accessToken")
                .build()
            }

        }


        return chain.proceed(request)



    }
}
