/*
 * Shows a dialog that cannot be cancelled while the contracts waiting for sync are posted to the
 * server. On success it closes the dialog; on failure it leaves an error and an OK button. doSync
 * runs off the main thread inside a liveData builder and reports loading, success or error as
 * Resource values. onViewCreated observes those values with the view's lifecycle and maps each
 * status to the text, the progress bar and the button. The layout is the USSD execution layout, so
 * the view ids come from it.
 */
package com.belmelia.salesservices.dialog

import android.app.Dialog
import android.content.Context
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
import androidx.lifecycle.liveData
import com.google.gson.Gson
import com.belmelia.salesservices.R
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.Resource
import com.belmelia.salesservices.network.ResourceStatus
import com.belmelia.salesservices.utility.ErrorResponse
import kotlinx.coroutines.Dispatchers
import okhttp3.MultipartBody

/**
 * Sends the contracts that wait to be synced (status "0") to the server in one multipart request
 * and stores the status the server gives each of them.
 */
class SyncRequestsFragment : DialogFragment() {

    /**
     * Loading is emitted first, so the dialog text is set before any I/O. When no contract waits
     * for sync, no request is made and success follows at once.
     */
    private fun doSync(context: Context): LiveData<Resource<String>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(""))
        try {
            val repository = AppRepository(context)
            val contracts = repository.getContractsToSync()
            if (contracts.isNotEmpty()) {
                val apiClient = ApiClient(context)
                // All contracts go as one JSON array in the syncData part. The update part is "1"
                // only when the app data has been marked as updated.
                val response = apiClient.createApiService().syncData(
                    MultipartBody.Part.createFormData("syncData", Gson().toJson(contracts.map { it.toModel(context) })),
                    MultipartBody.Part.createFormData("trsData", PreferenceStore(context).getPosCode().toString()),
                    MultipartBody.Part.createFormData("update", if (PreferenceStore(context).isAppDataUpdated()) "1" else "0"),
                    MultipartBody.Part.createFormData("dataversion", "78")
                )
                if (!response.isSuccessful) {
                    // A reply that is not 2xx becomes an error made of the status code and the
                    // server's message. return@liveData ends the block, so success is never
                    // emitted after an error.
                    val error = Gson().fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
                    emit(Resource.error("${response.code()} : ${error?.message}", null))
                    return@liveData
                }
                // Only a successful reply with a body updates the stored statuses. A reply with no
                // body still ends in success.
                response.body()?.let { repository.updateSyncedContracts(it) }
            }
            emit(Resource.success(""))
        } catch (e: Exception) {
            // Any exception also ends in an error prefixed "Error:". That includes a failed
            // connection or an error body Gson cannot parse. The contracts then keep waiting for
            // sync.
            emit(Resource.error("Error: ${e.localizedMessage}", null))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature has to be requested before the dialog gets its content, which is
        // why it is done here.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_execute_ussd_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps cannot close the dialog. It closes only through dismiss on
        // success or the OK button.
        isCancelable = false
        val text = view.findViewById<TextView>(R.id.tvExecutionText)
        val progress = view.findViewById<ProgressBar>(R.id.execution_progress)
        val okButton = view.findViewById<Button>(R.id.btnOkUpdatingWithError)
        progress.isIndeterminate = true
        okButton.setOnClickListener { dismiss() }
        // The application context keeps the repository and the API client from holding the
        // activity. viewLifecycleOwner drops the observer when the view is destroyed.
        doSync(requireContext().applicationContext).observe(viewLifecycleOwner) {
            when (it.status) {
                ResourceStatus.LOADING -> text.text = getString(R.string.execute_in_process)
                ResourceStatus.SUCCESS -> {
                    Toast.makeText(context, getString(R.string.execute_success), Toast.LENGTH_LONG).show()
                    dismiss()
                }
                ResourceStatus.ERROR -> {
                    text.text = String.format(getString(R.string.execute_error), it.msg)
                    progress.visibility = View.GONE
                    okButton.visibility = View.VISIBLE
                }
            }
        }
    }
}
