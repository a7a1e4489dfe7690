/*
 * Builds a Retrofit ApiService whose HTTP client and base URL come from JSON strings in Firebase
 * Remote Config. createApiService reads timeouts, then two parameter sets (remote and local) and
 * their pin settings, into companion fields. It uses DeviceUtils.getNetworkType to choose a set: 2
 * selects the remote set, 1 the local set. That set decides certificate pinning, the hostname
 * verifier, a DNS override and baseUrl. The verifier and resolver objects read the companion
 * fields each time a request runs, so the fields are shared by every ApiClient instance. A later
 * createApiService call also changes how clients built earlier behave. serverHost and
 * connectionAddress return the empty defaults until createApiService has run at least once.
 */
package com.belmelia.salesservices.network

import android.content.Context
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.belmelia.salesservices.utility.DeviceUtils
import me.jessyan.progressmanager.ProgressManager
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Protocol
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class ApiClient(private val context: Context?) {

    /**
     * Empty until createApiService runs. After that it holds the URL given to Retrofit, which
     * always ends with "/".
     */
    var baseUrl: String = ""
        private set

    /**
     * Shared by all instances and overwritten on every createApiService call.
     * RemoteHostnameVerifier, LocalHostnameVerifier and the two Dns classes read these values
     * during requests, not when they are installed.
     */
    companion object {
        private var remoteHost: String = ""
        private var remoteIp: String = ""
        private var remotePort: String = ""
        private var remoteVerifyHostname: Boolean = false
        private var remoteDnsLookup: Boolean = false
        private var remoteUseSsl: Boolean = true

        private var localHost: String = ""
        private var localIp: String = ""
        private var localPort: String = ""
        private var localVerifyHostname: Boolean = false
        private var localDnsLookup: Boolean = false
        private var localUseSsl: Boolean = false

        private var remotePinEnabled: Boolean = false
        private var localPinEnabled: Boolean = false

        private var useDefaultFlag: Boolean = true
    }

    /**
     * Kept unchanged as the base client. createApiService derives a new builder from it on each
     * call.
     */
    val httpClient = OkHttpClient()

    fun createApiService(): ApiService {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        val parser: Parser = Parser.default()
        // Parse and cast failures are not caught. A key that is absent makes getValue throw, and a
        // timeout that is not a JSON whole number fails the Int cast, so createApiService throws.
        val timeouts = parser.parse(StringBuilder(remoteConfig.getString("connection_parameters"))) as JsonObject
        val connectTimeout = timeouts.getValue("connectTimeout") as Int
        val readTimeout = timeouts.getValue("readTimeout") as Int
        val writeTimeout = timeouts.getValue("writeTimeout") as Int

        val remoteParams = parser.parse(StringBuilder(remoteConfig.getString("remote_parameters"))) as JsonObject
        // Any?.toString() turns a JSON null into the text "null". That text is not empty, so it
        // counts as a host in the empty checks below.
        remoteHost = remoteParams.getValue("host").toString()
        remoteIp = remoteParams.getValue("ip").toString()
        remotePort = remoteParams.getValue("port").toString()
        remoteVerifyHostname = remoteParams.getValue("verifyHostname") as Boolean
        remoteDnsLookup = remoteParams.getValue("dnsLookup") as Boolean
        remoteUseSsl = remoteParams.getValue("useSSL") as Boolean

        val localParams = parser.parse(StringBuilder(remoteConfig.getString("local_parameters"))) as JsonObject
        localHost = localParams.getValue("host").toString()
        localIp = localParams.getValue("ip").toString()
        localPort = localParams.getValue("port").toString()
        localVerifyHostname = localParams.getValue("verifyHostname") as Boolean
        localDnsLookup = localParams.getValue("dnsLookup") as Boolean
        localUseSsl = localParams.getValue("useSSL") as Boolean

        val remotePin = parser.parse(StringBuilder(remoteConfig.getString("remote_pin_parameters"))) as JsonObject
        remotePinEnabled = remotePin.getValue("enabled") as Boolean

        val localPin = parser.parse(StringBuilder(remoteConfig.getString("local_pin_parameters"))) as JsonObject
        localPinEnabled = localPin.getValue("enabled") as Boolean

        // A builder from httpClient, so httpClient itself stays unchanged. A pool with zero idle
        // connections means no connection is kept for reuse.
        val clientBuilder = httpClient
                .newBuilder()
                .protocols(listOf(Protocol.HTTP_1_1))
                .followRedirects(true)
                .connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
                .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
                .writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor(context))
                .addNetworkInterceptor(ConnectivityInterceptor(context))
                .authenticator(TokenAuthenticator(context))
                .connectionPool(ConnectionPool(0, 5, TimeUnit.MINUTES))
                .retryOnConnectionFailure(true)

        // A null context yields 0, which takes the else branches. No pinning, verifier or DNS
        // override is added, and the no-connection URL is used.
        val networkType = if (context != null) DeviceUtils.getNetworkType(context) else 0

        when (networkType) {
            2 -> {
                //remote config goes here
                if (remoteUseSsl) {
                    clientBuilder.followSslRedirects(true)
                    if (remotePinEnabled) {
                        val pinBuilder = CertificatePinner.Builder()
                        // Every entry whose key contains "pin" and whose value is not empty
                        // becomes a pin for remoteHost, whatever the rest of the key is. If none
                        // qualify, the built pinner holds no pins.
                        remotePin.filter { it.key.contains("pin") }
                            .forEach { if (it.value.toString().isNotEmpty()) pinBuilder.add(remoteHost, it.value.toString()) }
                        clientBuilder.certificatePinner(pinBuilder.build())
                    }
                }
                // The custom verifier is installed only when a host is known, because it accepts
                // nothing but that exact host name.
                if (remoteVerifyHostname) {
                    if (remoteHost.isNotEmpty())
                        clientBuilder.hostnameVerifier(RemoteHostnameVerifier)
                }
                // With the override installed, every host name the client resolves maps to
                // remoteIp.
                if (remoteDnsLookup) {
                    if (remoteHost.isNotEmpty())
                        clientBuilder.dns(RemoteDnsResolver())
                }
            }
            1 -> {
                //local config goes here
                if (localUseSsl) {
                    clientBuilder.followSslRedirects(true)
                    if (localPinEnabled) {
                        val pinBuilder = CertificatePinner.Builder()
                        // Works like the remote branch, but the pins are added for localHost from
                        // entries in local_pin_parameters.
                        localPin.filter { it.key.contains("pin") }
                            .forEach { if (it.value.toString().isNotEmpty()) pinBuilder.add(localHost, it.value.toString()) }
                        clientBuilder.certificatePinner(pinBuilder.build())
                    }
                }
                if (localVerifyHostname) {
                    if (localHost.isNotEmpty())
                        clientBuilder.hostnameVerifier(LocalHostnameVerifier)
                }
                if (localDnsLookup) {
                    if (localHost.isNotEmpty())
                        clientBuilder.dns(LocalDnsResolver())
                }
            }
            else -> { }
        }

        baseUrl =
            when (networkType) {
                // With SSL on and no host, there is nothing to build an https URL from, so the
                // fixed no-connection URL is used instead of the ip. The port is only added when
                // the ip is used, not with the host.
                2 -> if (!remoteUseSsl) if (remoteHost.isEmpty()) { "http://" + remoteIp + ":" + remotePort + "/" } else { "http://" + remoteHost + "/"} else if (remoteHost.isEmpty()) { "http://no.connection.found/" } else { "https://" + remoteHost + "/" }
                1 -> if (!localUseSsl) if (localHost.isEmpty()) { "http://" + localIp + ":" + localPort + "/" } else { "http://" + localHost + "/"} else if (localHost.isEmpty()) { "http://no.connection.found/" } else { "https://" + localHost + "/" }
                else -> "http://no.connection.found/"
            }

        // Retrofit's baseUrl must end with "/", which every branch above ensures. The OkHttp
        // client is produced by ProgressManager from the configured builder.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(ProgressManager.getInstance().with(clientBuilder).build())
            .build()
        return retrofit.create(ApiService::class.java)
    }
    /**
     * Accepts a connection only when the name equals remoteHost exactly and the platform's default
     * verifier also accepts the session.
     */
    private object RemoteHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            return hostname == remoteHost &&
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    class RemoteDnsResolver : Dns {
        /**
         * Ignores the requested host name and returns remoteIp, as it stands at lookup time, as
         * the only address.
         */
        override fun lookup(hostname: String): List<InetAddress> {
            return listOf(InetAddress.getByName(remoteIp))
        }
    }
    private object LocalHostnameVerifier : HostnameVerifier {
        /**
         * Same rule as the remote verifier, checked against localHost.
         */
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            return hostname == localHost &&
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    class LocalDnsResolver : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            // Returns localIp, read at lookup time, whatever host name is asked for.
            return listOf(InetAddress.getByName(localIp))
        }
    }
    /**
     * Always the remote host, whichever network type was used to build the service.
     */
    val serverHost: String
        get() = remoteHost
    val connectionAddress: String
        get() = if (localHost.isEmpty()) {
            localIp + ":" + localPort
        } else {
            localHost
        }

}
