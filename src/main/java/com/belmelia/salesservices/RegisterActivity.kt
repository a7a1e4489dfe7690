/*
 * Runs a two-step sign-up for a point of sale. A form with phone, poscode and password asks the
 * server for a one-time code, and then a six-digit code, typed in or handed over by the SMS
 * receiver, is sent with the same fields to confirm it. The visibilities of registerLayout and
 * otpLayout act as the screen state: otpLayout visible with registerLayout gone is the form, and
 * the reverse is code entry. Each button and the SMS callback act only in their own state.
 * requestOtp and sendOtp each return a LiveData that runs on the IO dispatcher and emits LOADING
 * and then SUCCESS or ERROR, which the observers in submitRegistration and verifyOtp turn into
 * progress bars, button states and status text. A confirmed code saves phone and poscode and moves
 * on to NewLoginActivity.
 */
package com.belmelia.salesservices

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.GsonBuilder
import com.belmelia.salesservices.data.model.RegisterCredentials
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.Resource
import com.belmelia.salesservices.network.ResourceStatus
import com.belmelia.salesservices.otp.OtpListener
import com.belmelia.salesservices.receiver.SmsBroadcastReceiver
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ErrorResponse

import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID

import kotlinx.coroutines.Dispatchers

/**
 * Acts as the OtpListener given to smsReceiver in onCreate, so onOtpReceived and onTimeout are the
 * entry points for code delivery and code timeout.
 */
class RegisterActivity : BaseActivity(), OtpListener {
    /**
     * Created and registered in onCreate and held so that onDestroy can unregister the same
     * instance.
     */
    private var smsReceiver: SmsBroadcastReceiver? = null
    /**
     * Value of the "CallbackClass" extra that started this screen, or null when it is absent;
     * goToLogin forwards it and substitutes "none" for null.
     */
    private var callbackClass: String? = null

    /**
     * Validates the form, rewrites a short phone number into its prefixed form, makes sure the
     * stored device id carries a key derived from the phone, then observes requestOtp and switches
     * to code entry on success. Only btnSubmitRegister calls it, and only in the form state.
     */
    private fun submitRegistration() {
        // Reset errors.
        findViewById<EditText>(R.id.phoneInput)?.error = null
        findViewById<EditText>(R.id.poscodeInput)?.error = null
        findViewById<EditText>(R.id.passwordInput)?.error = null

        // Store values at the time of the registration attempt.
        var phone = findViewById<EditText>(R.id.phoneInput)?.text.toString()
        val poscode = findViewById<EditText>(R.id.poscodeInput)?.text.toString()
        val password = findViewById<EditText>(R.id.passwordInput)?.text.toString()

        // Check 9 digit phone number
        if (phone.length == 9 && phone.startsWith("71")) {
            phone = "967$phone"
            findViewById<EditText>(R.id.phoneInput)?.setText(phone)
        }


        var cancel = false
        var focusView: View? = null

        // Check for a password.
        if (TextUtils.isEmpty(password)) {
            findViewById<EditText>(R.id.passwordInput)?.error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(R.id.passwordInput)
            cancel = true
        }

        // Check for a phone number.
        if (TextUtils.isEmpty(phone)) {
            findViewById<EditText>(R.id.phoneInput)?.error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(R.id.phoneInput)
            cancel = true
        }

        if (TextUtils.isEmpty(poscode)) {
            findViewById<EditText>(R.id.poscodeInput)?.error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(R.id.poscodeInput)
            cancel = true
        }

        // The checks run password, then phone, then poscode, and each failing check overwrites
        // focusView. The last failure therefore takes focus: an empty poscode wins over an empty
        // phone, which wins over an empty password. Every failing field still shows its error
        // text.
        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // There is internet connection
            if (DeviceUtils.getNetworkType(applicationContext) > 0) {

                // Every "96771" is removed, and the rest is Base64-encoded without line breaks
                // with any "==" dropped. Example: "967711234567" gives "1234567", whose seven
                // bytes encode to "MTIzNDU2Nw==" and are kept as "MTIzNDU2Nw". A single "=" pad,
                // which comes from inputs whose byte count leaves remainder two when divided by
                // three, stays in the key.
                var enKey = phone.replace("96771", "")
                enKey =
                    Base64.encodeToString(
                        enKey.toByteArray(Charsets.UTF_8),
                        Base64.NO_WRAP
                    ).replace(
                        "==",
                        ""
                    )

                // A new device id is stored when the saved one doesn't carry this phone's key
                val guid = PreferenceStore(this).getGuid()
                Log.d("guid = ", guid.toString())
                // The key is matched together with its surrounding dashes. No stored id, or an id
                // made for another phone, is replaced by a random UUID followed by this key and
                // the fixed "-78-2.1.5" tail. A matching id is kept unchanged.
                if (guid == null || !guid.contains("-$enKey-")) {
                    PreferenceStore(this).setGuid("${UUID.randomUUID()}-$enKey-78-2.1.5")
                    // Logs the local value read before setGuid, not the id that was just stored.
                    Log.d("guid = ", guid.toString())
                }

                // The fourth credential field is the literal "d" here, while verifyOtp puts the
                // entered code in that position. Each call builds a new LiveData and a new
                // observer bound to this activity's lifecycle. Disabling btnSubmitRegister on
                // LOADING blocks a second request until ERROR enables the button again.
                requestOtp(
                    RegisterCredentials(
                        phone, poscode, password,
                        "d"
                    ), this
                ).observe(this,
                    Observer<Resource<Any>> {
                        when (it.status) {
                            ResourceStatus.LOADING -> {
                                // LOADING arrives first and carries the credentials as data, which
                                // this branch does not use.
                                findViewById<ProgressBar>(R.id.progressRegistering).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btnSubmitRegister).isEnabled = false
                            }
                            // btnSubmitRegister stays disabled here. The layout swap below puts
                            // the screen into code entry, which activates btnVerify's handler and
                            // onOtpReceived. progressWaiting stays visible until onOtpReceived or
                            // onTimeout hides it.
                            ResourceStatus.SUCCESS -> {
                                Log.d("Register", "requestOTP ==> SUCCESS.")
                                findViewById<ProgressBar>(R.id.progressRegistering).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.otpLayout)?.visibility = View.GONE

                                startSmsRetriever()

                                findViewById<ConstraintLayout>(R.id.registerLayout)?.visibility =
                                    View.VISIBLE
                                // Only a leading "967" is stripped for the prompt, so
                                // "967711234567" is shown as "711234567".
                                findViewById<TextView>(R.id.textView).text = getString(
                                    R.string.enter_the_code_received_on,
                                    phone.replace("^967".toRegex(), "")
                                )
                                findViewById<ProgressBar>(R.id.progressWaiting).visibility = View.VISIBLE
                            }
                            ResourceStatus.ERROR -> {
                                findViewById<ProgressBar>(R.id.progressRegistering).visibility = View.GONE
                                findViewById<Button>(R.id.btnSubmitRegister).isEnabled = true
                                // it.msg is the text built in requestOtp's error branches and is
                                // shown unchanged.
                                findViewById<TextView>(R.id.tvStatus).text = it.msg
                            }
                        }
                    }
                )
            }
            // There is no internet connection
            else {
                findViewById<TextView>(R.id.tvStatus).text =
                    getString(R.string.check_connection)
            }
        }
    }
    /**
     * Phone and poscode are stored with setPosGsm and setPosCode before leaving. The phone value
     * may already carry the "967" prefix.
     */
    private fun goToLogin() {
        PreferenceStore(this).setPosGsm(findViewById<EditText>(R.id.phoneInput)?.text.toString())
        PreferenceStore(this).setPosCode(findViewById<EditText>(R.id.poscodeInput)?.text.toString())

        val intent = Intent(
            applicationContext,
            NewLoginActivity::class.java
        )
        // CLEAR_TOP removes activities above an existing NewLoginActivity in the task so that it
        // comes to the front. finish() then closes this screen in every case.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        intent.putExtra("CallbackClass", callbackClass ?: "none")
        startActivity(intent)
        finish()
    }
    /**
     * Applies the asset font to the three input layouts and wires the three buttons. It has to run
     * after setContentView because every lookup goes through findViewById.
     */
    private fun initViews() {
        //Get Font Face
        val typeFace: Typeface? =
            Typeface.createFromAsset(assets, "fonts/appfont.otf")

        findViewById<TextInputLayout>(R.id.tilPhone)?.typeface = typeFace
        findViewById<TextInputLayout>(R.id.tilPoscode)?.typeface = typeFace
        findViewById<TextInputLayout>(R.id.tilPassword)?.typeface = typeFace


        findViewById<Button>(R.id.btnVerify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Acts only in the code-entry state. It clears the previous status and then either
                // verifies the code or shows the invalid-code text in red. The check counts
                // characters only, and verifyOtp repeats it.
                if (findViewById<ConstraintLayout>(R.id.registerLayout)?.visibility == View.VISIBLE && findViewById<LinearLayout>(R.id.otpLayout)?.visibility == View.GONE) {
                    findViewById<TextView>(R.id.tvStatus2).text = null
                    findViewById<ProgressBar>(R.id.progressVerifing).visibility = View.GONE
                    if (findViewById<EditText>(R.id.codeInput)?.text.toString().length == 6) {
                        verifyOtp()
                    } else {
                        findViewById<TextView>(R.id.tvStatus2).text =
                            getString(R.string.invalid_code)
                        findViewById<TextView>(R.id.tvStatus2).setTextColor(
                            ContextCompat.getColor(
                                this@RegisterActivity,
                                R.color.red
                            )
                        )
                    }
                }
            }
        })

        // Runs the field's DONE editor-action handling once during setup. It does not change the
        // field's imeOptions.
        findViewById<EditText>(R.id.passwordInput)?.onEditorAction(EditorInfo.IME_ACTION_DONE)

        findViewById<Button>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Goes directly to BaseActivity's onBackPressed.
                super@RegisterActivity.onBackPressed()
            }
        })
        findViewById<Button>(R.id.btnSubmitRegister).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Acts only in the form state, so once a successful request has swapped the
                // layouts, further presses do nothing.
                if (findViewById<ConstraintLayout>(R.id.registerLayout)?.visibility == View.GONE && findViewById<LinearLayout>(R.id.otpLayout)?.visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.tvStatus).text = null
                    findViewById<ProgressBar>(R.id.progressRegistering).visibility = View.GONE
                    submitRegistration()
                }
            }
        })

        Log.d("Register", "initViews ==> Done.")
    }
    /**
     * Hides the wait indicator on every call, even outside code entry. In code entry, a code of
     * exactly six characters is copied into codeInput and verified at once. A null code or any
     * other length shows the invalid-code text in red and leaves codeInput untouched.
     */
    override fun onOtpReceived(code: String?) {
        findViewById<ProgressBar>(R.id.progressWaiting).visibility = View.GONE

        // Only while the code entry is shown
        if (findViewById<ConstraintLayout>(R.id.registerLayout)?.visibility == View.VISIBLE && findViewById<LinearLayout>(R.id.otpLayout)?.visibility == View.GONE) {
            if (code?.length == 6) {
                findViewById<EditText>(R.id.codeInput)?.setText(code)
                verifyOtp()
            } else {
                findViewById<TextView>(R.id.tvStatus2).text =
                    getString(R.string.invalid_code)
                findViewById<TextView>(R.id.tvStatus2).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.red
                    )
                )
            }
        }
    }
    /**
     * Ends the wait without changing the screen state: the screen stays on code entry, btnVerify
     * gets the resend label, and the status shows in the accent colour. The button keeps its
     * handler, so a press still runs the length check and verifyOtp.
     */
    override fun onTimeout() {
        findViewById<ProgressBar>(R.id.progressWaiting).visibility = View.GONE
        findViewById<Button>(R.id.btnVerify)?.text = getString(R.string.resend_text)
        findViewById<TextView>(R.id.tvStatus2).text =
            getString(R.string.check_sms_for_code)
        findViewById<TextView>(R.id.tvStatus2).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
    }
    /**
     * Calls posRegister on the IO dispatcher and reports through the returned LiveData: first
     * LOADING with the credentials, then SUCCESS with the response body or ERROR. The block runs
     * once the LiveData has an active observer. For a non-success response, the error body is read
     * once into a string, because a response body can be consumed only once, and then parsed as
     * ErrorResponse. This gives "code : message", for example "400 : " plus the server's text,
     * with the status code as data.
     */
    private fun requestOtp(credentials: RegisterCredentials, context: Context): LiveData<Resource<Any>> =
        liveData(
            context = Dispatchers.IO
        ) {
            emit(Resource.loading(data = credentials))

            try {
                val apiClient = ApiClient(context)
                val response = apiClient.createApiService().posRegister(credentials)
                if (response.isSuccessful) {
                    emit(Resource.success(response.body()))
                } else {
                    val gson = GsonBuilder().create()
                    // A missing error body makes !! throw, and the outer catch-all turns that into
                    // a "message: " error with null data.
                    val errorBody = response.errorBody()!!.string()
                    try {
                        val errResponse: ErrorResponse = gson.fromJson(
                            errorBody,
                            ErrorResponse::class.java
                        )
                        emit(
                            Resource.error(
                                msg = response.code().toString() + " : " + errResponse.message,
                                data = response.code()
                            )
                        )
                    } catch (e: Exception) {
                        // Any text equal to connectionAddress or serverHost is shown as "Host". The raw
                        // error body is appended.
                        emit(
                            Resource.error(
                                msg = (response.code().toString() + " : " + e.message.toString()
                                    .replace(apiClient.connectionAddress, "Host")
                                    .replace(apiClient.serverHost, "Host") + " : " + errorBody),
                                data = response.code()
                            )
                        )

                    }
                }
            } catch (timeout: SocketTimeoutException) {
                // Kotlin tries the catches in order, and SocketTimeoutException is not a
                // SocketException, so it reaches this branch of its own. The three network
                // branches emit fixed texts headed by the exception's name, with null data instead
                // of a status code.
                emit(
                    Resource.error(
                        msg = "message:SocketTimeoutException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN",
                        data = null
                    )
                )
            } catch (e: SocketException) {
                emit(
                    Resource.error(
                        msg = "message:SocketException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN",
                        data = null
                    )
                )
            } catch (e: UnknownHostException) {
                emit(
                    Resource.error(
                        msg = "message:UnknownHostException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN",
                        data = null
                    )
                )
            } catch (exception: Exception) {
                // Any other exception, such as the !! failure above or a failure building the
                // client, ends here. A null localized message shows as "message: null".
                emit(
                    Resource.error(
                        msg = "message: "+exception.localizedMessage,
                        data = null
                    )
                )
            }
        }

    /**
     * Same emission sequence and error mapping as requestOtp, but it posts to savePosRegister with
     * the entered code carried in the credentials' fourth field.
     */
    private fun sendOtp(credentials: RegisterCredentials, context: Context): LiveData<Resource<Any>> =
        liveData(
            context = Dispatchers.IO
        ) {
            emit(Resource.loading(data = credentials))

            try {
                val apiClient = ApiClient(context)
                val response = apiClient.createApiService().savePosRegister(credentials)
                if (response.isSuccessful) {
                    emit(Resource.success(response.body()))
                } else {
                    val gson = GsonBuilder().create()
                    val errorBody = response.errorBody()!!.string()
                    try {
                        val errResponse: ErrorResponse = gson.fromJson(
                            errorBody,
                            ErrorResponse::class.java
                        )
                        emit(
                            Resource.error(
                                msg = response.code().toString() + " : " + errResponse.message,
                                data = response.code()
                            )
                        )
                    } catch (e: Exception) {
                        emit(
                            Resource.error(
                                msg = (response.code().toString() + " : " + e.message.toString()
                                    .replace(apiClient.connectionAddress, "Host")
                                    .replace(apiClient.serverHost, "Host") + " : " + errorBody),
                                data = response.code()
                            )
                        )

                    }
                }
            } catch (timeout: SocketTimeoutException) {
                emit(
                    Resource.error(
                        msg = "message:SocketTimeoutException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN",
                        data = null
                    )
                )
            } catch (e: SocketException) {
                emit(
                    Resource.error(
                        msg = "message:SocketException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN",
                        data = null
                    )
                )
            } catch (e: UnknownHostException) {
                emit(
                    Resource.error(
                        msg = "message:UnknownHostException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN",
                        data = null
                    )
                )
            } catch (exception: Exception) {
                emit(
                    Resource.error(
                        msg = "message: "+exception.localizedMessage,
                        data = null
                    )
                )
            }
        }

    /**
     * Checks again that codeInput holds six characters, then sends the phone, poscode and password
     * as read from the fields at this moment, together with the code. Because submitRegistration
     * may have rewritten phoneInput, the prefixed phone is what gets sent.
     */
    private fun verifyOtp() {
        if (findViewById<EditText>(R.id.codeInput)?.text?.length == 6) {
            // There is internet connection
            if (DeviceUtils.getNetworkType(applicationContext) > 0) {
                sendOtp(
                    RegisterCredentials(
                        findViewById<EditText>(R.id.phoneInput)?.text.toString(),
                        findViewById<EditText>(R.id.poscodeInput)?.text.toString(),
                        findViewById<EditText>(R.id.passwordInput)?.text.toString(),
                        findViewById<EditText>(R.id.codeInput)?.text.toString()
                    ), this
                ).observe(this,
                    Observer<Resource<Any>> {
                        when (it.status) {
                            ResourceStatus.LOADING -> {
                                findViewById<ProgressBar>(R.id.progressVerifing).visibility = View.VISIBLE
                                // Disabling the button while the request runs keeps a second
                                // confirmation from starting until ERROR enables it again.
                                findViewById<Button>(R.id.btnVerify)?.setEnabled(false)
                            }
                            ResourceStatus.SUCCESS -> {
                                Log.d("Register", "sendOTP ==> SUCCESS.")
                                findViewById<ProgressBar>(R.id.progressVerifing).visibility = View.GONE
                                // Swaps the layouts back to the form state before goToLogin reads
                                // the fields and finishes the activity.
                                findViewById<ConstraintLayout>(R.id.registerLayout)?.visibility = View.GONE
                                findViewById<LinearLayout>(R.id.otpLayout)?.visibility = View.VISIBLE
                                goToLogin()
                            }
                            // After an error, the button is enabled and relabelled, and the server
                            // or network text replaces the status. The screen stays in code entry.
                            ResourceStatus.ERROR -> {
                                findViewById<ProgressBar>(R.id.progressVerifing).visibility = View.GONE
                                findViewById<Button>(R.id.btnVerify)?.setEnabled(true)
                                findViewById<Button>(R.id.btnVerify)?.setText(getString(R.string.resend_text))
                                findViewById<TextView>(R.id.tvStatus2).text = it.msg
                            }
                        }
                    }
                )
            }
            // There is no internet connection
            else {
                findViewById<TextView>(R.id.tvStatus2).text =
                    getString(R.string.check_connection)
            }
        } else {
            // A code that is too short or too long never reaches the server; only the status text
            // turns red.
            findViewById<TextView>(R.id.tvStatus2).text = getString(R.string.invalid_code)
            findViewById<TextView>(R.id.tvStatus2).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.red
                )
            )
        }
    }

    /**
     * Starts an SMS Retriever session with Play services, which delivers a matching message as an
     * SMS_RETRIEVED_ACTION broadcast to the receiver registered in onCreate. Nothing here reacts
     * to the task's outcome; only onOtpReceived or onTimeout hides progressWaiting.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsRetriever()

        task.addOnSuccessListener {
        }
        task.addOnFailureListener {
        }
    }

    /**
     * Request code used when INTERNET is requested again from the snackbar.
     * onRequestPermissionsResult never compares requestCode with it, so every result takes the
     * same path.
     */
    private val permissionRequestCode = 1

    /**
     * Reads the callback extra and wires the views, then registers the receiver on the application
     * context with this activity as its listener. onDestroy has to undo the registration on that
     * same context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)

        callbackClass = intent.getStringExtra("CallbackClass")
        initViews()

        smsReceiver = SmsBroadcastReceiver()
        smsReceiver?.setListener(this)
        val intentFilter = IntentFilter().apply {
            addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        }
        applicationContext.registerReceiver(smsReceiver, intentFilter)
        Log.d("Register", "registerReceiver ==> Done.")

        //  Set version name
        findViewById<TextView>(R.id.tvVersionCode).text = "2.1.5"
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver stays registered for the whole life of the activity, not only while it is
        // visible, and is released here on the context it was registered with.
        smsReceiver?.let { applicationContext.unregisterReceiver(it) }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Branches on the first result only. If it is granted but INTERNET still reports not
        // granted, an indefinite snackbar offers to request INTERNET again. An empty or denied
        // result shows the same reason text as a long toast.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(
                    findViewById(R.id.root_layout),
                    getString(R.string.msg_internet_permission_reason),
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(R.string.dialog_btn_ok) { // Request the permission
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.INTERNET),
                        permissionRequestCode
                    )
                }.show()
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.msg_internet_permission_reason),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Close the screen when it is already past the started state
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // Finishing here still lets onDestroy run afterwards, and onDestroy unregisters the
            // SMS receiver.
            finish()
        }
    }
}
