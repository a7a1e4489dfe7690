/*
 * Answers OkHttp authentication challenges by refreshing the session's access token and retrying
 * the failed request at most once. authenticate reads the stored token, then, under a lock shared
 * by all instances, either retries with a token another call already refreshed, calls the refresh
 * endpoint and saves the result, or records why it must give up. After the lock it acts on those
 * flags: it returns null, opens the login screen with a reason, or opens registration after a 403.
 * All token state lives in PreferenceStore through SessionHelper, so the retry reads the token a
 * refresh just saved.
 */
package com.belmelia.salesservices.network

import android.content.Context
import android.content.Intent
import com.belmelia.salesservices.NewLoginActivity
import com.belmelia.salesservices.RegisterActivity
import com.belmelia.salesservices.data.model.TokenResponse
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator(val appContext: Context?) : Authenticator {

    private val authHeaderName: String = "Authorization"
    /**
     * Scheme written before the token on the retried request; the comparison in authenticate takes
     * the text after the first space, so this must stay one word.
     */
    private var authScheme: String = "Bearer"
    /**
     * Set by each authenticate call: the token read before taking the lock and the one read inside
     * it.
     */
    private var tokenAtRequest: String? = null
    private var currentToken: String? = null

    companion object {
        // One lock for every client's calls, so a refresh waits for the one already running.
        private val mutex = Mutex()
    }


    override fun authenticate(route: Route?, response: Response): Request? {
        // The count includes this response. A first 401 has no prior response and counts 1, so it
        // is retried; the retry's 401 has one prior and counts 2, so it is not.
        if (countPriorResponses(response) >= 2) {
            return null  // If we've failed 2 times, give up.
        }
        val request = response.request
        if (appContext != null) {
            // The token is read from the session. The lock later compares a fresh read with the
            // failed request's own token to spot a refresh that happened in between.
            tokenAtRequest = SessionHelper(appContext).accessToken
            // With no stored token the user is logged out unless PreferenceStore already reports
            // it; the read inside the lock then finds no token and the call aborts.
            if (tokenAtRequest == null) {
                val setting: PreferenceStore = PreferenceStore(appContext)
                if (setting.isLoggedOut()) {
                    return null    // already logged out
                }
                logoutWithReason("")
            }
            var abort = false
            var logoutByOthers = false
            var logout = false
            var logoutMessage = ""
            // runBlocking holds OkHttp's calling thread until the locked section ends, so
            // authenticate can return the retry synchronously; the flags carry the outcome out of
            // the lambda.
            runBlocking {
                withContext(Dispatchers.IO) {
                    mutex.withLock {
                        // Read again under the lock, because a call that held it earlier may have
                        // saved a new token.
                        currentToken = SessionHelper(appContext).accessToken
                        if (currentToken == null) {  // there is no logged in user
                            abort = true // make authenticate return null
                            return@withLock
                        }
                        // A request sent without Authorization, such as the token and settings
                        // calls HeaderInterceptor leaves bare, is neither refreshed nor retried.
                        if (request.header(authHeaderName) == null) {
                            abort = true // make authenticate return null
                            return@withLock
                        }
                        // For a header "Bearer abc" the compared text is "abc"; if the session now
                        // holds "xyz", another call refreshed first.
                        if (currentToken != request.header(authHeaderName)?.substringAfter(' ')) { // there is already a new token,
                            return@withLock               // so just retry, we will send the new current token with retry.
                        }
                        // Refresh tokens
                        val refreshToken = SessionHelper(appContext).refreshToken
                        try {
                            //api Call for refresh Token
                            val tokenService = ApiClient(appContext).createApiService()

                            // The refresh runs inside the lock, so other 401s wait here and then
                            // see the new token through the comparison above.
                            val refreshTokenResponse: retrofit2.Response<TokenResponse> =
                                tokenService.refreshToken(refreshToken, "refresh_token")

                            if (refreshTokenResponse.isSuccessful) {
                                // On success no flag is set, so after the lock the request is
                                // rebuilt with the saved token.
                                val loginData: TokenResponse =
                                    refreshTokenResponse.body() as TokenResponse
                                // Store refreshed tokens
                                SessionHelper(appContext).saveLogin(loginData)
                          // if token is Invalid (403 Forbidden)
                            } else if (refreshTokenResponse.code() == 403) {
                                // A 403 on refresh leads to registration rather than login,
                                // handled after the lock.
                                logoutByOthers = true
                                return@withLock
                            } else {
                                    // Other refresh failures end the session with the response's
                                    // message.
                                    logoutWithReason(refreshTokenResponse.message())
                                    logout = true
                                    logoutMessage = refreshTokenResponse.message()
                            }


                        }
                        catch (e: SocketTimeoutException) {
                            // Network failures during refresh also end the session, with a fixed
                            // message that begins with the exception type.
                            logout = true
                            logoutMessage=  "message:SocketTimeoutException " +
                                    " مشكلة في الاتصال\n" +
                                    " يرجى إعادة المحاولة\n" +
                                    "تأكد من الإعدادات WiFi / " +
                                    "APN"
                        } catch (e: java.net.SocketException) {
                            logout = true
                            logoutMessage =  "message:SocketException " +
                                    " مشكلة في الاتصال\n" +
                                    " يرجى إعادة المحاولة\n" +
                                    "تأكد من الإعدادات WiFi / " +
                                    "APN"
                        } catch (e: java.net.UnknownHostException) {
                            logout = true
                            logoutMessage =  "message:UnknownHostException " +
                                    " مشكلة في الاتصال\n" +
                                    " يرجى إعادة المحاولة\n" +
                                    "تأكد من الإعدادات WiFi / " +
                                    "APN"


                        } catch (e: Exception) {
                            // Any other exception logs out with its localized message.
                            logout = true
                            logoutMessage =  "message: " + e.localizedMessage


                        }

                    }  // mutex.withLock
                } //withContext
            } // runBlocking
            // Abort means there was no token or the request carried none, so nothing is shown to
            // the user.
            if (abort) {
                return null  // give up; don't log out/redirect
            }
            if (logout) {
                val setting: PreferenceStore = PreferenceStore(appContext)
                // Returns null without opening the login screen again when PreferenceStore already
                // reports a logout.
                if (setting.isLoggedOut()) {
                    return null    // already logged out
                }
                logoutWithReason(logoutMessage)
                return null
            }
            if (logoutByOthers) {
                val setting: PreferenceStore = PreferenceStore(appContext)
                // When PreferenceStore already reports registering, no second redirect is started.
                if (setting.isRegistering()) {
                    return null    // already registering
                }
                redirectToRegister()
                return null
            }

            // Prefers the token just saved by a refresh; if the session has none, falls back to
            // the token read under the lock.
            val accessToken = SessionHelper(appContext).accessToken ?: currentToken

            // The old header is removed first so the retry carries one Authorization header, with
            // the fixed Bearer scheme rather than the stored token type.
            return request.newBuilder()
                .removeHeader(authHeaderName)
                .addHeader(authHeaderName, "$authScheme $accessToken")
                .build()
        }
        return null
    }

    /**
     * Walks priorResponse links back to the first response; a response with none gives 1.
     */
    private fun countPriorResponses(response: Response): Int {
        var result = 1
        var r = response.priorResponse
        while (r != null) {
            result++
            r = r.priorResponse
        }
        return result
    }

    private fun logoutWithReason(reason: String) {
        try{
            // A null context does nothing. The access token is cleared before the login screen
            // opens, so later authenticate calls find no token.
            appContext?.let { context ->

                PreferenceStore(context).clearAccessToken()
                PreferenceStore(context).setLoggingOut()
                val intent = Intent(context, NewLoginActivity::class.java)
                // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
                // removes activities above an existing NewLoginActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("CallbackClass", "none")
                intent.putExtra("reason", reason)
                context.startActivity(intent)
            }
        }catch(e: RuntimeException) {
        }
    }

    private fun redirectToRegister() {
        try {
            appContext?.let { context ->
                val setting = PreferenceStore(context)
                // Marks registration as started before opening RegisterActivity; unlike the logout
                // path, no reason extra is passed.
                setting.setRegistering()
                val intent = Intent(context, RegisterActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("CallbackClass","none")
                context.startActivity(intent)
            }
        }catch (e: RuntimeException){

        }
    }
}
