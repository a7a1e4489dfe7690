/*
 * Shows a dialog that cannot be cancelled, dials a series of USSD codes through ACTION_CALL
 * intents and reports progress, success or error. onViewCreated reads the fragment arguments,
 * sizes the progress bar from the comma-separated list and launches startExecution. That observes
 * the LiveData built by doExecution, whose IO block emits a loading result carrying the index of
 * each dial, then one success or error. The observer writes the text and progress and sets status,
 * which updateButtonVisibility turns into dismissing the dialog or showing the OK button.
 */
package com.belmelia.salesservices.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.belmelia.salesservices.R
import com.belmelia.salesservices.network.Resource
import com.belmelia.salesservices.network.ResourceStatus
import com.belmelia.salesservices.utility.ExecutionHelper

class UssdDialogFragment : DialogFragment() {
    // 0 = running, 1 = finished successfully, 2 = finished with an error
    private var status: Int = 0
    /**
     * Comma-separated entries to dial; when null the progress bar is indeterminate and only a
     * success is emitted.
     */
    private var ussdCalls: String? = null
    private var useUnitsCategories: Boolean = false
    /**
     * Template for the first operation type, whose placeholders are filled with each entry.
     */
    private var ussdCode: String? = null
    /**
     * Milliseconds to sleep after each dial except the last, which waits 2000 ms.
     */
    private var delayInterval: Int = 1000
    private var operationType: String = ""
    /**
     * Each of these getters looks up the view on every access, so they only work between
     * onViewCreated and the view's destruction, when requireView succeeds.
     */
    private val tvExecutionText get() = requireView().findViewById<TextView>(R.id.tvExecutionText)
    private val executionProgress get() = requireView().findViewById<ProgressBar>(R.id.execution_progress)
    private val okButton get() = requireView().findViewById<Button>(R.id.btnOkUpdatingWithError)

    /**
     * A status of 1 closes the dialog, any value above 1 reveals the OK button, and 0 hides it.
     */
    private fun updateButtonVisibility() {
        if (status == 1)
            dismiss()
        else if (status >= 1)
            okButton.visibility = View.VISIBLE
        else
            okButton.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // The window is made full width with a transparent background, so the inflated layout's
        // own background is what shows.
        dialog?.apply {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches are ignored, so only a success or the OK button closes
        // the dialog.
        isCancelable = false
        ussdCalls = arguments?.get("ussdCalls") as String?
        useUnitsCategories = arguments?.get("useUnitsCategories") as Boolean
        delayInterval = arguments?.get("delayInterval") as Int
        ussdCode = arguments?.get("ussdCode") as String?
        operationType = arguments?.get("operationType") as String
        executionProgress.visibility = View.VISIBLE
        ussdCalls?.let {
            executionProgress.isIndeterminate = false
            // The maximum is the number of entries: for "a,b,c" it is 3, and loading results carry
            // the indices 0 to 2.
            executionProgress.max = it.split(",").size
        } ?: kotlin.run {
            executionProgress.isIndeterminate = true
        }
        okButton.setOnClickListener {
            dismiss()
        }

        // The coroutine is tied to the fragment's lifecycle and is cancelled with it.
        lifecycleScope.launch {
            startExecution()
        }
    }

    fun dialUssd(ussdCode: String) {
        val callIntent = Intent(Intent.ACTION_CALL)
        Log.d("WWW", "dialling a USSD code")
        // The hash is appended percent-encoded, because a raw '#' would be read as the start of
        // the URI fragment and dropped from the number.
        callIntent.data = Uri.parse(ussdCode + Uri.encode("#"))
        Log.d("WWW", "${callIntent.action}")
        startActivity(callIntent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be requested before the dialog's content is set, which is why
        // it happens here.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_execute_ussd_dialog, container)
    }

    private suspend fun startExecution() {
        // LiveData.observe must be called on the main thread.
        withContext(Dispatchers.Main) {
            // If the fragment has no context, nothing runs and the dialog stays in its running
            // state.
            context?.let { itContext ->
                doExecution(ussdCalls, useUnitsCategories, delayInterval, ussdCode, operationType, itContext)
                    .observe(viewLifecycleOwner, Observer { result ->
                        when (result.status) {
                            ResourceStatus.LOADING -> {

                                tvExecutionText.text = getString(R.string.execute_in_process)
                                if (executionProgress.isIndeterminate.not()){
                                    // For loading results, data is the zero-based index of the
                                    // entry being dialled.
                                    executionProgress.progress = result.data as Int
                                }
                            }
                            ResourceStatus.SUCCESS -> {
                                tvExecutionText.text = getString(R.string.execute_success)
                                status = 1
                                updateButtonVisibility()

                            }
                            ResourceStatus.ERROR -> {
                                tvExecutionText.text =
                                    String.format(getString(R.string.execute_error), result.msg)
                                status = 2
                                updateButtonVisibility()

                            }
                            else -> {}
                        }
                    })
            }
        }
    }

    // Dials each code of the comma separated list in turn, reporting progress, completion or errors.
    private suspend fun doExecution(
        ussdCalls: String?,
        useUnitsCategories: Boolean,
        delayInterval: Int,
        ussdCode: String?,
        operationType: String,
        context: Context
    ): LiveData<Resource<out Any?>> {
        // The block runs on the IO dispatcher once the result is observed, and its emits reach the
        // observer on the main thread.
        return liveData(Dispatchers.IO) {
            try {
                if (ussdCalls != null) {
                    if (ussdCalls.split(",").isEmpty()) {
                        dialUssd("tel:$ussdCalls")
                    } else {
                        Log.d("Test", "ussdCalls= ${ussdCalls.split(",").size} codes <===================================")
                        val size = ussdCalls.split(",").size
                        var delay = delayInterval
                        ExecutionHelper()
                        for (i in 0 until size) {
                            emit(Resource.loading(i))
                            // For the first operation type, the longer placeholder is replaced
                            // first because "UUUnitsss" is its prefix, and replacing the shorter
                            // one first would leave "Cat" behind. A null ussdCode throws and is
                            // reported as an error.
                            val code = if (operationType == "\u062a\u062d\u0648\u064a\u0644") {
                                var template = ussdCode!!
                                if (useUnitsCategories) {
                                    template = template.replace("UUUnitsssCat", ussdCalls.split(",")[i])
                                }
                                template.replace("UUUnitsss", ussdCalls.split(",")[i])
                            } else if (operationType == "\u0628\u064a\u0639") {
                                // For the second type the entry itself is dialled; any other type
                                // dials "tel:" followed only by the encoded hash.
                                ussdCalls.split(",")[i]
                            } else {
                                ""
                            }
                            dialUssd("tel:$code")
                            // wait a little longer after the last call
                            if (i == size - 1) {
                                delay = 2000
                            }
                            try {
                                Thread.sleep(delay.toLong())
                            } catch (e: InterruptedException) {
                                emit(Resource.error("Error: " + e.localizedMessage, null))
                            }
                        }
                    }
                }
                // A success is also emitted when ussdCalls is null, so the dialog then closes at
                // once.
                emit(Resource.success(""))
            } catch (e: Exception) {
                // Any exception, such as a refused call intent or a null template, becomes an
                // error result that shows the OK button.
                emit(Resource.error("Error: " + e.localizedMessage, null))
            }
        }
    }

    companion object Factory {
        /**
         * No arguments are set here, so the caller must attach them before the dialog is shown.
         */
        fun newInstance(): UssdDialogFragment {
            return UssdDialogFragment()
        }
    }
}
