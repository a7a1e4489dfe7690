package com.belmelia.salesservices.network

import android.content.Context
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * The guid header is always added, and it is the text "null" when no guid is stored.
 */
class HeaderInterceptor(private val context: Context?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var guid:String = SessionHelper(context).guid.toString()
        var accessToken: String? = SessionHelper(context).accessToken
        var tokenType: String? = SessionHelper(context).tokenType

        //Add GUIDHEADER
        var requestBuilder: Request = chain.request().newBuilder()
            .addHeader("guid",guid)
            .build()

        Log.d("guidHeader=", requestBuilder.header("guid").toString())


        //Add Access Token in Headers
        if (accessToken!=null) {


            // These are whole path segment matches, so token and settings calls go out without
            // Authorization.
            if (!chain.request().url.pathSegments.contains("token") &&
                !chain.request().url.pathSegments.contains("settings"))
            {
            requestBuilder= requestBuilder.newBuilder()
                .addHeader("Authorization", "$tokenType $accessToken")
                .build()
            }

        }


        return chain.proceed(requestBuilder)



    }
}
