/*
 * Declares the Retrofit endpoints of the sales-services back end, all POSTs under "partapi/". Each
 * call is a suspend function that returns a Retrofit Response, so callers check the HTTP status
 * and body themselves. Login and token refresh share one form-encoded token endpoint. Most other
 * calls send JSON bodies, and sync sends a multipart upload. Calls typed Response<Void> report
 * their outcome only through the status code.
 */
package com.belmelia.salesservices.network

import com.belmelia.salesservices.data.model.AreasResponse
import com.belmelia.salesservices.data.model.ChangePassword
import com.belmelia.salesservices.data.model.CheckRequest
import com.belmelia.salesservices.data.model.CheckResponse
import com.belmelia.salesservices.data.model.RegisterCredentials
import com.belmelia.salesservices.data.model.SyncResponse
import com.belmelia.salesservices.data.model.TokenResponse
import com.belmelia.salesservices.entity.City
import com.belmelia.salesservices.entity.ServicePackage
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {

    /**
     * Sends grant_type, username and password as form fields; the TokenResponse it returns is what
     * PreferenceStore.saveSession persists.
     */
    @FormUrlEncoded
    @POST("partapi/token")
    suspend fun login(@Field("grant_type") grant: String, @Field("username") userName: String, @Field("password") password: String):Response<TokenResponse>

    /**
     * Sends no request body, so only the Accept header affects the reply; the JSON list is parsed
     * by the converter configured on the Retrofit instance.
     */
    @Headers("Content-Type: application/json","Accept: application/json;charset=utf-8")
    @POST("partapi/srs/areas")
    suspend fun getAreas():Response<List<AreasResponse>>

    @Headers("Content-Type: application/json","Accept: application/json;charset=utf-8")
    @POST("partapi/srs/cities")
    suspend fun getCities():Response<List<City>>

    /**
     * The same RegisterCredentials body type is used by registration, its save step and both
     * forgot-password calls.
     */
    @Headers("Content-Type: application/json","Accept: application/json;charset=utf-8")
    @POST("partapi/srs/posregister")
    suspend fun posRegister(@Body regCredentials: RegisterCredentials): Response<Void>

    @Headers("Content-Type: application/json","Accept: application/json;charset=utf-8")
    @POST("partapi/srs/saveposregister")
    suspend fun savePosRegister(@Body regCredentials: RegisterCredentials): Response<Void>

    @Headers("Content-Type: application/json","Accept: application/json;charset=utf-8")
    @POST("partapi/srs/forgotPassword")
    suspend fun forgotPassword(@Body regCredentials: RegisterCredentials): Response<Void>

    @Headers("Content-Type: application/json","Accept: application/json;charset=utf-8")
    @POST("partapi/srs/saveForgotPassword")
    suspend fun saveForgotPassword(@Body regCredentials: RegisterCredentials): Response<Void>


    /**
     * The parts carry no names here, so each MultipartBody.Part must already hold its own
     * form-data name and body, built by the caller.
     */
    @Multipart
    @POST("partapi/srs/sync")
    suspend fun  syncData(
        @Part syncData: MultipartBody.Part,
        @Part trsData: MultipartBody.Part,
        @Part update: MultipartBody.Part,
        @Part dataversion: MultipartBody.Part,
    ): Response<List<SyncResponse>>

    /**
     * The list is serialized as a JSON array, and the reply is read back as a list.
     */
    @Headers("Content-Type: application/json","Accept: application/json;charset=utf-8")
    @POST("partapi/srs/check")
    suspend fun checkItems(@Body item: List<CheckRequest>): Response<List<CheckResponse>>

    @FormUrlEncoded
    @POST("partapi/srs/spkgs")
    suspend fun getSpkgs(@Field("posgsm") posgsm: String):Response<List<ServicePackage>>

    /**
     * Uses the same endpoint as login; Retrofit leaves out a form field whose value is null, so a
     * missing refresh token sends only grant_type.
     */
    @FormUrlEncoded
    @POST("partapi/token")
    suspend fun refreshToken(@Field("refresh_token") refreshToken: String?, @Field("grant_type") grantType: String):Response<TokenResponse>

    @Headers("Content-Type: application/json","Accept: application/json;charset=utf-8")
    @POST("partapi/srs/changePassword")
    suspend fun changePassword(
        @Body changePassword: ChangePassword
    ):Response<Void>
}
