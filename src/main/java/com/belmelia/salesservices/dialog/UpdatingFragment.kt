/*
 * Runs a non-cancelable dialog that downloads three reference data sets (areas, cities and service
 * packages) from the API in parallel and saves each one through AppRepository. onViewCreated
 * builds the API client, records the current network type and launches three coroutines. Each
 * start method checks connectivity and rebuilds the client if the network type has changed. It
 * then observes a LiveData produced by the matching doUpdate method, whose result sets one of
 * three status fields and calls showUpdateResult. That method dismisses the dialog once all three
 * succeed, and shows an OK button once all have finished with any failure. The teardown callbacks
 * cancel pending HTTP calls.
 */
package com.belmelia.salesservices.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import com.google.gson.GsonBuilder
import com.belmelia.salesservices.R
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.entity.Area
import com.belmelia.salesservices.entity.ServicePackage
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.ApiService
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.Resource
import com.belmelia.salesservices.network.ResourceStatus
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class UpdatingFragment : DialogFragment() {

    /**
     * Network type seen when the client was last built. The start methods compare the current type
     * against it to decide whether the client must be rebuilt.
     */
    private var lastNetworkType = 0
    /**
     * Shared by all three loaders and replaced only by resetApiClient. When apiService is null,
     * each doUpdate method's block returns without emitting anything.
     */
    private var apiClient: ApiClient? = null
    private var apiService: ApiService? = null
    /**
     * Per-dataset state, the same for areasStatus and packagesStatus: 0 means not finished yet, 1
     * means success and 2 means failure.
     */
    private var citiesStatus = 0
    private var areasStatus = 0
    private var packagesStatus = 0

    /**
     * Cancels queued and running calls on the old client's dispatcher before replacing it, so
     * requests made over the previous client stop instead of finishing alongside the new ones.
     */
    private fun resetApiClient() {
        apiClient?.httpClient?.dispatcher?.cancelAll()
        apiClient = ApiClient(context)
        apiService = apiClient?.createApiService()
    }

    /**
     * Branch order decides the outcome. If all three are 1, the dialog closes. If any is still 0,
     * the OK button stays hidden. Otherwise every dataset has finished with at least one failure.
     * Example: areas 1, cities 2, packages 0 hits the second branch; when packages later becomes 1
     * or 2, the else branch hides the progress bar and shows OK.
     */
    private fun showUpdateResult() {
        when {
            areasStatus == 1 && citiesStatus == 1 && packagesStatus == 1 ->{
                // Stored only when every dataset succeeded. A partial update never sets this flag.
                PreferenceStore(context).setAppDataUpdated(true)
                Toast.makeText(context,getString(R.string.updating_success),Toast.LENGTH_LONG).show()
                dismiss()
            }
            areasStatus < 1 || citiesStatus < 1 || packagesStatus < 1 -> {
                requireView().findViewById<Button>(R.id.btnOkUpdatingWithError).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<ProgressBar>(R.id.updating_progress).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnOkUpdatingWithError).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns a LiveData whose block runs on the IO dispatcher once observed. It emits loading and
     * then exactly one success or error, unless apiService is null, in which case nothing is
     * emitted. The observer then never gets a result, so the status stays 0.
     */
    suspend fun doUpdateAreas(context: Context): LiveData<Resource<String>> {
        return liveData(Dispatchers.IO) {
            val service = apiService ?: return@liveData
            emit(Resource.loading(""))
            try {
                val response = service.getAreas()
                if (response.isSuccessful) {
                    response.body()?.let { cityAreas ->
                        val areas = ArrayList<Area>()
                        cityAreas.forEach {
                            // Flattens the nested response so each area row carries its city's id.
                            // For example, a city with id 5 and two areas yields two Area(5, name)
                            // entries. A city whose areas list is null adds nothing.
                            areas.addAll(it.areas.orEmpty().map { area -> Area(it.cityId, area.areaName) })
                        }
                        // The repository write finishes before success is emitted. If it throws,
                        // the generic catch below reports an error instead.
                        AppRepository(context).updateAreas(areas)
                        emit(Resource.success(""))
                    } ?: emit(Resource.error("null response", null))
                } else {
                    val gsonBuilder = GsonBuilder()
                    val gson = gsonBuilder.create()
                    // A null error body makes the force unwrap throw, which ends in the generic
                    // catch as "Error: ...".
                    val rawError: String = response.errorBody()!!.string()
                    // fromJson throws when the body is not JSON of that shape. The fallback
                    // message replaces the client's connectionAddress and serverHost in the
                    // exception text with "Host" and then appends the raw body. When either value
                    // is null, the replacement is "Host" for "Host" and changes nothing.
                    try {
                        val errorModel =
                            gson.fromJson(rawError, ErrorResponse::class.java)
                        emit(Resource.error("${response.message()} : ${errorModel.message}", null))
                    } catch (ex: Exception) {
                        emit(
                            Resource.error(
                                "${response.message()} : ${
                                    ex.message.toString().replace(
                                        apiClient?.connectionAddress ?: "Host",
                                        "Host"
                                    ).replace(
                                        apiClient?.serverHost ?: "Host",
                                        "Host"
                                    )
                                } : $rawError", null)
                        )
                    }
                }
            } catch (e: SocketTimeoutException) {
                // Each of the three network exception types gets a fixed connection message
                // prefixed with its class name. Any other exception, including parsing or database
                // errors, falls through to the generic catch, which therefore must stay last.
                emit(
                    Resource.error(
                        "SocketTimeoutException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: SocketException) {
                emit(
                    Resource.error(
                        "SocketException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: UnknownHostException) {
                emit(
                    Resource.error(
                        "UnknownHostException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: Exception) {
                emit(Resource.error("Error: ${e.localizedMessage}", null))
            }
        }
    }

    /**
     * Same flow as doUpdateAreas, except that the city list is stored exactly as the API returns
     * it.
     */
    suspend fun doUpdateCities(context: Context): LiveData<Resource<String>> {
        return liveData(Dispatchers.IO) {
            val service = apiService ?: return@liveData
            emit(Resource.loading(""))
            try {
                val response = service.getCities()
                if (response.isSuccessful) {
                    response.body()?.let { cities ->
                        AppRepository(context).updateCities(cities)
                        emit(Resource.success(""))
                    } ?: emit(Resource.error("null response", null))
                } else {
                    val gsonBuilder = GsonBuilder()
                    val gson = gsonBuilder.create()
                    val rawError: String = response.errorBody()!!.string()
                    try {
                        val errorModel =
                            gson.fromJson(rawError, ErrorResponse::class.java)
                        emit(Resource.error("${response.message()} : ${errorModel.message}", null))
                    } catch (ex: Exception) {
                        emit(
                            Resource.error(
                                "${response.message()} : ${
                                    ex.message.toString().replace(
                                        apiClient?.connectionAddress ?: "Host",
                                        "Host"
                                    ).replace(
                                        apiClient?.serverHost ?: "Host",
                                        "Host"
                                    )
                                } : $rawError", null)
                        )
                    }
                }
            } catch (e: SocketTimeoutException) {
                emit(
                    Resource.error(
                        "SocketTimeoutException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: SocketException) {
                emit(
                    Resource.error(
                        "SocketException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: UnknownHostException) {
                emit(
                    Resource.error(
                        "UnknownHostException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: Exception) {
                emit(Resource.error("Error: ${e.localizedMessage}", null))
            }
        }
    }

    /**
     * Same flow as the other loaders. The request is keyed by the stored POS GSM value, and each
     * package's nameEn is split into several fields before storing.
     */
    suspend fun doUpdatePackages(context: Context): LiveData<Resource<String>> {
        return liveData(Dispatchers.IO) {
            val service = apiService ?: return@liveData
            emit(Resource.loading(""))
            try {
                // The stored value is converted to its string form for the request parameter.
                val gsId = PreferenceStore(context).getPosGsm()
                val response = service.getSpkgs(gsId.toString())
                if (response.isSuccessful) {
                    response.body()?.let { packages ->
                        val appRepository = AppRepository(context.applicationContext)
                        appRepository.updatePackages(packages.map {
                            // nameEn must hold three space-separated parts: the display name, the
                            // USSD menu number and the nfd id. For example, "Daily 3 17" becomes
                            // nameEn "Daily", ussdMenuNum 3 and nfdId 17. Fewer parts, or a
                            // non-numeric second or third part, throws inside map before
                            // updatePackages runs. Nothing is stored and the generic catch reports
                            // the error.
                            val nameEnParts = it.nameEn.split(' ')
                            ServicePackage(
                                pkid = it.pkid,
                                type = it.type,
                                subtype = it.subtype,
                                nameAr = it.nameAr,
                                nameEn = nameEnParts[0],
                                whatsapp = it.whatsapp,
                                facebook = it.facebook,
                                mb = it.mb,
                                sms = it.sms,
                                min = it.min,
                                days = it.days,
                                price = it.price,
                                posNfd = it.posNfd,
                                ussdMenuNum = nameEnParts[1].toInt(),
                                nfdId = nameEnParts[2].toInt()
                            )
                        })
                        // Reached only after every package has converted and been written.
                        emit(Resource.success(""))
                    } ?: emit(Resource.error("null response", null))
                } else {
                    val gsonBuilder = GsonBuilder()
                    val gson = gsonBuilder.create()
                    val rawError: String = response.errorBody()!!.string()
                    try {
                        val errorModel =
                            gson.fromJson(rawError, ErrorResponse::class.java)
                        emit(Resource.error("${response.message()} : ${errorModel.message}", null))
                    } catch (ex: Exception) {
                        emit(
                            Resource.error(
                                "${response.message()} : ${
                                    ex.message.toString().replace(
                                        apiClient?.connectionAddress ?: "Host",
                                        "Host"
                                    ).replace(
                                        apiClient?.serverHost ?: "Host",
                                        "Host"
                                    )
                                } : $rawError", null)
                        )
                    }
                }
            } catch (e: SocketTimeoutException) {
                emit(
                    Resource.error(
                        "SocketTimeoutException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: SocketException) {
                emit(
                    Resource.error(
                        "SocketException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: UnknownHostException) {
                emit(
                    Resource.error(
                        "UnknownHostException مشكلة في الاتصال\n" +
                                " يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null
                    )
                )
            } catch (e: Exception) {
                emit(Resource.error("Error: ${e.localizedMessage}", null))
            }
        }
    }

    /**
     * Runs on the main dispatcher because it reads views and writes the shared status fields.
     * Observer callbacks also arrive on the main thread, so the three loaders never update status
     * concurrently.
     */
    suspend fun startUpdatingAreas() = withContext(Dispatchers.Main) {
        getContext()?.let { itContext ->
            val networkType = DeviceUtils.getNetworkType(itContext)
            when {
                // A network type of zero or below counts as no connection. The dataset is marked
                // failed at once and no request is made.
                networkType <= 0 -> {
                    requireView().findViewById<TextView>(R.id.tvUpdatingAreasResult).text =
                        getString(R.string.check_connection)
                    areasStatus = 2
                    showUpdateResult()
                    return@let
                }
                // A changed network type rebuilds the client before the request. This also affects
                // the other two loaders, which share the same client.
                networkType != lastNetworkType -> {
                    resetApiClient()
                    lastNetworkType = networkType
                }
            }
            // Observed with the view's lifecycle owner, so updates stop once the view is
            // destroyed. LOADING only changes the label, while SUCCESS and ERROR set the status
            // and re-evaluate the overall result.
            doUpdateAreas(itContext).observe(this@UpdatingFragment.viewLifecycleOwner) {
                when (it.status) {
                    ResourceStatus.LOADING -> requireView().findViewById<TextView>(R.id.tvUpdatingAreasResult).text =
                        getString(R.string.updating_in_process)
                    ResourceStatus.SUCCESS -> {
                        requireView().findViewById<TextView>(R.id.tvUpdatingAreasResult).text =
                            getString(R.string.updating_success)
                        areasStatus = 1
                        showUpdateResult()
                    }
                    ResourceStatus.ERROR -> {
                        requireView().findViewById<TextView>(R.id.tvUpdatingAreasResult).text =
                            String.format(getString(R.string.updating_error), it.msg)
                        areasStatus = 2
                        showUpdateResult()
                    }
                }
            }
        }
    }

    /**
     * Same connectivity check, client rebuild and observer pattern as startUpdatingAreas, writing
     * to the cities label and citiesStatus.
     */
    suspend fun startUpdatingCities() = withContext(Dispatchers.Main) {
        getContext()?.let { itContext ->
            val networkType = DeviceUtils.getNetworkType(itContext)
            when {
                networkType <= 0 -> {
                    requireView().findViewById<TextView>(R.id.tvUpdatingCitiesResult).text =
                        getString(R.string.check_connection)
                    citiesStatus = 2
                    showUpdateResult()
                    return@let
                }
                networkType != lastNetworkType -> {
                    resetApiClient()
                    lastNetworkType = networkType
                }
            }
            doUpdateCities(itContext).observe(this@UpdatingFragment.viewLifecycleOwner) {
                when (it.status) {
                    ResourceStatus.LOADING -> requireView().findViewById<TextView>(R.id.tvUpdatingCitiesResult).text =
                        getString(R.string.updating_in_process)
                    ResourceStatus.SUCCESS -> {
                        requireView().findViewById<TextView>(R.id.tvUpdatingCitiesResult).text =
                            getString(R.string.updating_success)
                        citiesStatus = 1
                        showUpdateResult()
                    }
                    ResourceStatus.ERROR -> {
                        requireView().findViewById<TextView>(R.id.tvUpdatingCitiesResult).text =
                            String.format(getString(R.string.updating_error), it.msg)
                        citiesStatus = 2
                        showUpdateResult()
                    }
                }
            }
        }
    }

    /**
     * Same pattern again for the packages label and packagesStatus.
     */
    suspend fun startUpdatingPackages() = withContext(Dispatchers.Main) {
        getContext()?.let { itContext ->
            val networkType = DeviceUtils.getNetworkType(itContext)
            when {
                networkType <= 0 -> {
                    requireView().findViewById<TextView>(R.id.tvUpdatingPackagesResult).text =
                        getString(R.string.check_connection)
                    packagesStatus = 2
                    showUpdateResult()
                    return@let
                }
                networkType != lastNetworkType -> {
                    resetApiClient()
                    lastNetworkType = networkType
                }
            }
            doUpdatePackages(itContext).observe(this@UpdatingFragment.viewLifecycleOwner) {
                when (it.status) {
                    ResourceStatus.LOADING -> requireView().findViewById<TextView>(R.id.tvUpdatingPackagesResult).text =
                        getString(R.string.updating_in_process)
                    ResourceStatus.SUCCESS -> {
                        requireView().findViewById<TextView>(R.id.tvUpdatingPackagesResult).text =
                            getString(R.string.updating_success)
                        packagesStatus = 1
                        showUpdateResult()
                    }
                    ResourceStatus.ERROR -> {
                        requireView().findViewById<TextView>(R.id.tvUpdatingPackagesResult).text =
                            String.format(getString(R.string.updating_error), it.msg)
                        packagesStatus = 2
                        showUpdateResult()
                    }
                }
            }
        }
    }

    /**
     * The title feature must be requested before the dialog's content is set. Doing it here,
     * before the dialog is shown, removes the title bar.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout supplies the three result labels, the progress bar and the OK button that the
        // rest of the code looks up by id.
        return inflater.inflate(R.layout.fragment_updating_dialog, container)
    }

    /**
     * Cancels in-flight requests at each teardown point, so responses do not keep arriving after
     * the dialog's view or instance is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        apiClient?.httpClient?.dispatcher?.cancelAll()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiClient?.httpClient?.dispatcher?.cancelAll()
    }

    /**
     * Dismissal happens both from the OK button and automatically after full success. Either way,
     * pending calls are cancelled here.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        apiClient?.httpClient?.dispatcher?.cancelAll()
    }

    /**
     * The window is sized after the dialog is shown. It spans the full width, is as tall as its
     * content and has a transparent background, so only the layout's own background is visible.
     */
    override fun onStart() {
        super.onStart()
        dialog?.run {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches cannot close the dialog. It closes only through the OK
        // button or the automatic dismissal on full success.
        isCancelable = false
        // Creates the first client before any loader starts. The recorded network type below means
        // a loader rebuilds the client only if the network changes after this point.
        resetApiClient()
        // Falls back to 0 when no context is available. A later positive network type then differs
        // from it and triggers a rebuild.
        lastNetworkType = getContext()?.run {
            DeviceUtils.getNetworkType(this)
        } ?: 0
        requireView().findViewById<ProgressBar>(R.id.updating_progress).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnOkUpdatingWithError).setOnClickListener {
            dismiss()
        }
        // Three separate launches let each dataset load and report on its own. A failure in one
        // does not stop the others, and showUpdateResult waits until none of the statuses is 0.
        lifecycleScope.launch {
            startUpdatingAreas()
        }
        lifecycleScope.launch {
            startUpdatingCities()
        }
        lifecycleScope.launch {
            startUpdatingPackages()
        }
    }
}
