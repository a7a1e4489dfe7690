/*
 * Runs a sign-in screen with three panels, of which the button handlers expect exactly one to be
 * visible: password login, a forgot-password request, and code confirmation. onCreate loads the
 * stored phone and account from PreferenceStore, and sends the user to RegisterActivity if either
 * of them or the guid is missing. Each server call is a liveData block on the IO dispatcher that
 * emits a Resource, and the observers switch panels, progress bars and status text from its
 * status. A successful code request starts the SMS Retriever, whose receiver calls onOtpReceived
 * to fill in and confirm the code. A successful login stores the token and routes by the
 * CallbackClass extra.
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
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.belmelia.salesservices.data.model.LoginCredentials
import com.belmelia.salesservices.data.model.TokenResponse
import com.belmelia.salesservices.data.model.RegisterCredentials
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.ApiService
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.Resource
import com.belmelia.salesservices.network.ResourceStatus
import com.belmelia.salesservices.network.SessionHelper
import com.belmelia.salesservices.otp.OtpListener
import com.belmelia.salesservices.receiver.SmsBroadcastReceiver
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ErrorResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers

/**
 * Implements OtpListener so that the SMS receiver created in onCreate can call onOtpReceived and
 * onTimeout on this activity.
 */
class NewLoginActivity : BaseActivity(), OtpListener {
    /**
     * Created and registered only after the check in onCreate passes, so it stays null on the
     * early-return path; onDestroy therefore unregisters it through a null-safe let.
     */
    private var smsReceiver: SmsBroadcastReceiver? = null
    /**
     * Request code passed when the snackbar action asks for INTERNET again;
     * onRequestPermissionsResult does not compare the incoming code against it.
     */
    private val permissionRequestCode = 1
    /**
     * Loaded from PreferenceStore in onCreate, which leaves for RegisterActivity when it is null,
     * so code running after setup can expect it to be set. It is the login username and the phone
     * sent with a reset request.
     */
    private var userPhone: String? = null
    /**
     * Stored account code, also checked for null in onCreate; it is sent with the reset request
     * and copied into etAccountF by setupViews.
     */
    private var savedAccount: String? = null
    /**
     * Name of the screen that opened this one, taken from the CallbackClass extra. It chooses
     * where a login success and the back button go, and it is forwarded to RegisterActivity as
     * "none" when absent.
     */
    private var callbackClass: String? = null
    /**
     * Checks the new password and then asks the server for a reset code. The phone and account
     * come from the stored fields rather than the etPhoneF and etAccountF boxes. The fourth
     * credential is the fixed string "d", and verifyOtpCode later sends the typed code in that
     * slot.
     */
    private fun attemptRequestOtp() {
        val password = findViewById<EditText>(R.id.etNewPasswordF)?.text.toString()
        var cancel = false
        var focusView: View? = null

        // An empty password marks the field and stops here, so no request is made and no observer
        // is added.
        if (TextUtils.isEmpty(password)) {
            findViewById<EditText>(R.id.etNewPasswordF)?.error = getString(R.string.error_field_required)
            focusView = findViewById(R.id.etNewPasswordF)
            cancel = true
        }
        if (cancel) {
            focusView?.requestFocus()
        } else {
            // getNetworkType must be positive before any request is tried; zero or less only shows
            // the connection message.
            if(DeviceUtils.getNetworkType(applicationContext) > 0) {
                requestOtp(
                    RegisterCredentials(
                        userPhone.toString(),
                        savedAccount.toString(),
                        password,
                        "d"
                    ), this
                ).observe(this,
                Observer {
                    // Each emission from requestOtp arrives here on the main thread: LOADING
                    // first, then SUCCESS or ERROR.
                    when (it.status) {
                        ResourceStatus.LOADING -> {
                            findViewById<ProgressBar>(R.id.sending_progressF).visibility = View.VISIBLE
                            // The button stays disabled until the answer comes back; success and
                            // error both re-enable it.
                            findViewById<Button>(R.id.next_buttonF).isEnabled = false
                        }
                        ResourceStatus.SUCCESS -> {
                            findViewById<ProgressBar>(R.id.sending_progressF).visibility = View.GONE
                            findViewById<Button>(R.id.next_buttonF).isEnabled = true
                            findViewById<ProgressBar>(R.id.progressWaitingFC).visibility = View.VISIBLE
                            // The anchored regex strips only a leading 967, so "967771234567" is
                            // shown as "771234567" and a number without that prefix is shown
                            // unchanged.
                            findViewById<TextView>(R.id.textViewFC).text = getString(R.string.enter_the_code_received_on,
                                userPhone?.replace("^967".toRegex(), ""))
                            // Leaves the confirmation panel as the only visible one; the confirm
                            // handler and onOtpReceived test this exact combination before they
                            // act.
                            findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.layoutForgot)?.visibility = View.GONE
                            findViewById<LinearLayout>(R.id.layoutLogin)?.visibility = View.GONE
                            // Listening starts only after the server has accepted the request, so
                            // a message arriving afterwards can reach the receiver registered in
                            // onCreate.
                            startSmsRetriever()
                        }
                        ResourceStatus.ERROR -> {
                            findViewById<ProgressBar>(R.id.sending_progressF).visibility = View.GONE
                            findViewById<Button>(R.id.next_buttonF).isEnabled = true
                            // it.msg is the text built in requestOtp, such as a status prefix like
                            // "400 : " followed by the server message, or a network error text.
                            findViewById<TextView>(R.id.tvStatusF).text = it.msg
                        }
                    }
                })
            } else findViewById<TextView>(R.id.tvStatusF).text = getString(R.string.check_connection)
        }
    }
    /**
     * Sends the phone, account, new password and entered code to the save endpoint. Unlike
     * attemptRequestOtp, it reads phone and account from the text fields, which setupViews filled
     * with the stored values. It is called from the confirm button and automatically from
     * onOtpReceived, and it does not check that the code field is non-empty.
     */
    private fun verifyOtpCode() {
        if(DeviceUtils.getNetworkType(applicationContext) > 0) {
            sendOtp(
                RegisterCredentials(
                    findViewById<EditText>(R.id.etPhoneF)?.text.toString(),
                    findViewById<EditText>(R.id.etAccountF)?.text.toString(),
                    findViewById<EditText>(R.id.etNewPasswordF)?.text.toString(),
                    findViewById<EditText>(R.id.etCodeFC)?.text.toString()
                ), this
            ).observe(this,
                Observer {
                    when (it.status) {
                        ResourceStatus.LOADING -> {
                            findViewById<ProgressBar>(R.id.sending_progressFC).visibility = View.VISIBLE
                            findViewById<Button>(R.id.confirm_buttonFC)?.isEnabled = false
                        }
                        // A success ends the reset: fields and messages are cleared and the login
                        // panel returns, so the user signs in with the new password. clearFields
                        // also hides sending_progressFC here.
                        ResourceStatus.SUCCESS -> {
                            clearFields()
                            findViewById<Button>(R.id.confirm_buttonFC)?.isEnabled = true
                            findViewById<LinearLayout>(R.id.layoutForgot)?.visibility = View.GONE
                            findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility = View.GONE
                            findViewById<LinearLayout>(R.id.layoutLogin)?.visibility = View.VISIBLE
                        }
                        ResourceStatus.ERROR -> {
                            findViewById<ProgressBar>(R.id.sending_progressFC).visibility = View.GONE
                            findViewById<Button>(R.id.confirm_buttonFC)?.isEnabled = true
                            // The button is relabelled with the resend string, but its click
                            // handler is unchanged and still runs verifyOtpCode with the current
                            // fields.
                            findViewById<Button>(R.id.confirm_buttonFC)?.text = getString(R.string.resend_text)
                            findViewById<TextView>(R.id.tvStatusFC).text = it.msg
                        }
                    }
                })
        } else findViewById<TextView>(R.id.tvStatusFC).text = getString(R.string.check_connection)
    }
    /**
     * Logs in with the stored phone as username, the typed password and the fixed grant type
     * "password". Only the sign-in handler calls it, and only while the login panel alone is
     * shown.
     */
    private fun attemptLogin() {
        // Clears an error left from an earlier attempt before validating again.
        findViewById<EditText>(R.id.etPasswordL).error = null
        val pass = findViewById<EditText>(R.id.etPasswordL).text.toString()

        var cancel = false
        var focusView: View? = null

        if (TextUtils.isEmpty(pass)) {
            findViewById<EditText>(R.id.etPasswordL).error = getString(R.string.error_field_required)
            focusView = findViewById(R.id.etPasswordL)
            cancel = true
        }
        if (cancel) {
            // focusView is assigned whenever cancel becomes true, so the non-null assertion holds
            // on this branch.
            focusView!!.requestFocus()
        } else {
            if(DeviceUtils.getNetworkType(applicationContext) > 0) {
                // A new LiveData is built and observed on each tap, so every tap starts its own
                // request tied to this activity's lifecycle.
                login(LoginCredentials(userPhone.toString(), pass, "password"), this).observe(this, Observer {
                    when (it.status) {
                        ResourceStatus.LOADING -> {
                            findViewById<ProgressBar>(R.id.login_progressL).visibility = View.VISIBLE
                            findViewById<Button>(R.id.sign_in_button).isEnabled = false

                        }
                        // The sign-in button is not re-enabled on success, because
                        // navigateAfterLogin moves on by starting another activity or through
                        // onBackPressed. The session is saved before that happens.
                        ResourceStatus.SUCCESS -> {
                            findViewById<ProgressBar>(R.id.login_progressL).visibility = View.GONE
                            // The Resource is typed Any, so the body is cast back to TokenResponse
                            // here.
                            val loginResponse = it.data as TokenResponse
                            SessionHelper(this@NewLoginActivity).saveLogin(loginResponse)
                           navigateAfterLogin(loginResponse)
                        }
                        ResourceStatus.ERROR -> {
                            findViewById<ProgressBar>(R.id.login_progressL).visibility = View.GONE
                            findViewById<Button>(R.id.sign_in_button).isEnabled = true
                            findViewById<TextView>(R.id.tvStatusL).text = it.msg
                            // Error messages are built as the status code, " : ", then the detail,
                            // so a 403 reply yields "403 : ..." and redirects to registration.
                            // Because contains is used, the text is matched anywhere in the
                            // message.
                            if(it.msg?.contains("403 :") == true ) {
                                val intent = Intent(applicationContext, RegisterActivity::class.java)
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            or Intent.FLAG_ACTIVITY_NEW_TASK
                                )
                                // A missing callback is sent as the text "none" rather than null.
                                intent.putExtra("CallbackClass", callbackClass ?: "none")
                                startActivity(intent)
                                // Finishing removes this screen, so back from registration does
                                // not return to the failed login.
                                finish()
                            }
                        }
                    }
                })
            } else findViewById<TextView>(R.id.tvStatusL).text = getString(R.string.check_connection)
        }
    }
    /**
     * Resets the inputs, progress bars and status texts of all three panels. It leaves the phone
     * and account fields, progressWaitingFC, and the buttons' enabled state and labels untouched.
     */
    private fun clearFields() {
        findViewById<EditText>(R.id.etNewPasswordF)?.setText(null)
        findViewById<EditText>(R.id.etPasswordL)?.setText(null)
        findViewById<EditText>(R.id.etCodeFC)?.setText(null)
        findViewById<ProgressBar>(R.id.login_progressL).visibility = View.GONE
        findViewById<ProgressBar>(R.id.sending_progressF).visibility = View.GONE
        findViewById<ProgressBar>(R.id.sending_progressFC).visibility = View.GONE
        findViewById<TextView>(R.id.tvStatusL).text = null
        findViewById<TextView>(R.id.tvStatusF).text = null
        findViewById<TextView>(R.id.tvStatusFC).text = null
    }
    /**
     * Routes a successful login by callbackClass: each of the two known names starts its activity
     * with CLEAR_TOP and NEW_TASK and finishes this one. Any other value, including null, falls
     * through to the base class onBackPressed.
     */
    private fun navigateAfterLogin(loginResponse: TokenResponse) {
        when(callbackClass) {
            "NewPrepaidActivationActivity" -> {
                val newIntent = Intent(applicationContext, NewPrepaidActivationActivity::class.java)
                newIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(newIntent)
                finish()
                return
            }
            "SellPackageActivity" -> {
                val newIntent = Intent(applicationContext, SellPackageActivity::class.java)
                newIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(newIntent)
                finish()
                return
            }
        }
        super.onBackPressed()
    }
    /**
     * Runs once from onCreate: it applies the asset font to the input layouts, shows only the
     * login panel, fills the reset fields from the stored values and wires every button. The final
     * clearFields call gives an empty starting state.
     */
    private fun setupViews() {
        val font = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.ti_phoneF)?.typeface = font
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.ti_accountF)?.typeface = font
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.ti_newPasswordF)?.typeface = font
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.ti_passwordL).typeface = font
        findViewById<LinearLayout>(R.id.layoutForgot)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutLogin)?.visibility = View.VISIBLE
        findViewById<EditText>(R.id.etPhoneF)?.setText(userPhone.toString())
        findViewById<EditText>(R.id.etAccountF)?.setText(savedAccount.toString())
        findViewById<EditText>(R.id.etNewPasswordF)?.requestFocus()
        findViewById<EditText>(R.id.etNewPasswordF)?.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        findViewById<EditText>(R.id.etPasswordL).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Back goes to a listing screen only while the session-timeout image is visible, which
        // onCreate sets when a reason extra is present. The prepaid callback leads to
        // SimSalesActivity and the package callback to SabaPackagesActivity; every other case uses
        // the base class back behaviour.
        findViewById<Button>(R.id.back_button).setOnClickListener {
            when {
                findViewById<AppCompatImageView>(R.id.session_timeout_img).visibility == View.VISIBLE ->
                    when(callbackClass) {
                        "NewPrepaidActivationActivity" -> {
                            intent = Intent(applicationContext, SimSalesActivity::class.java)
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        or Intent.FLAG_ACTIVITY_NEW_TASK
                            )
                            startActivity(intent)
                            finish()
                            return@setOnClickListener
                        }
                        "SellPackageActivity" -> {
                            intent = Intent(applicationContext, SabaPackagesActivity::class.java)
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        or Intent.FLAG_ACTIVITY_NEW_TASK
                            )
                            startActivity(intent)
                            finish()
                            return@setOnClickListener
                        }
                    }
            }
            super.onBackPressed()
        }
        // Leaving either reset panel shows login again and clears entered text and messages.
        findViewById<Button>(R.id.back_to_login_button).setOnClickListener {
            findViewById<LinearLayout>(R.id.layoutForgot)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutLogin)?.visibility = View.VISIBLE
            clearFields()
        }
        // Switching to the forgot panel keeps the prefilled phone and account, because clearFields
        // does not touch them.
        findViewById<Button>(R.id.forgot_password_button).setOnClickListener {
            findViewById<LinearLayout>(R.id.layoutLogin)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutForgot)?.visibility = View.VISIBLE
            clearFields()
        }
        // Each action button first checks that its own panel is the only visible one, so a click
        // while another panel shows does nothing. This stops login, code request and confirmation
        // from running in the wrong state.
        findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            if(findViewById<LinearLayout>(R.id.layoutForgot)?.visibility == View.GONE
                && findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility == View.GONE
                && findViewById<LinearLayout>(R.id.layoutLogin)?.visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.tvStatusL).text = null
                    findViewById<ProgressBar>(R.id.login_progressL).visibility = View.GONE
                attemptLogin()
            }
        }
        // Acts only while the confirmation panel alone is visible, the same condition
        // onOtpReceived uses.
        findViewById<Button>(R.id.confirm_buttonFC).setOnClickListener {
            if(findViewById<LinearLayout>(R.id.layoutForgot)?.visibility == View.GONE
                && findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility == View.VISIBLE
                && findViewById<LinearLayout>(R.id.layoutLogin)?.visibility == View.GONE) {
                findViewById<TextView>(R.id.tvStatusFC).text = null
                findViewById<ProgressBar>(R.id.login_progressL).visibility = View.GONE
                verifyOtpCode()
            }
        }
        findViewById<EditText>(R.id.etNewPasswordF)?.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Requests a code only while the forgot panel alone is visible.
        findViewById<Button>(R.id.next_buttonF).setOnClickListener {
            if(findViewById<LinearLayout>(R.id.layoutForgot)?.visibility == View.VISIBLE
                && findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility == View.GONE
                && findViewById<LinearLayout>(R.id.layoutLogin)?.visibility == View.GONE) {
                findViewById<TextView>(R.id.tvStatusF).text = null
                findViewById<ProgressBar>(R.id.sending_progressF).visibility = View.GONE
                attemptRequestOtp()
            }
        }
        clearFields()
    }
    /**
     * Starts the SMS Retriever, so a matching incoming message is broadcast as
     * SMS_RETRIEVED_ACTION to the receiver registered in onCreate. Neither listener takes any
     * action, so the user sees no sign of a failure to start and can still type the code by hand.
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
     * Returns a LiveData whose block runs on Dispatchers.IO once it has an active observer, here
     * when attemptLogin observes it with this activity. It emits LOADING and then SUCCESS with the
     * body or ERROR with a message. A fresh ApiClient and service are built on every call, and
     * requestOtp and sendOtp follow the same steps.
     */
    private fun login(credentials: LoginCredentials, context: Context): LiveData<Resource<Any>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(data = credentials))
        try {
            val apiClient = ApiClient(context)
            val apiService : ApiService = apiClient.createApiService()
            // grant_type, username and password are sent as separate arguments taken from
            // LoginCredentials.
            val response = apiService.login(credentials.grant_type, credentials.username, credentials.password)// coroutine block
            if (response.isSuccessful) //status code 200..300
                emit(Resource.success(data = response.body()))
            else {
                // For a non-2xx reply, the data is the HTTP status and the message starts with it.
                // For example, a 401 whose JSON message is "Bad credentials" gives "401 : Bad
                // credentials".
                val gson = GsonBuilder().create()
                val errorBody = response.errorBody()!!.string()
                try {
                    // If the body is not JSON, or parses to null so that reading message throws,
                    // the catch below builds the message from the exception text instead.
                    val pojo = gson.fromJson(errorBody, ErrorResponse::class.java)
                    emit(Resource.error(data = response.code(), msg =  response.code().toString() +" : "+ pojo.message))
                }
                catch (e:Exception) {
                    // In the exception text, occurrences of the client's connectionAddress and
                    // serverHost are replaced with "Host", and the raw error body is appended
                    // after another " : ".
                    emit(Resource.error(data = response.code(), msg =  response.code().toString() +" : "+ e.message.toString().replace(apiClient.connectionAddress, "Host")
                        .replace(apiClient.serverHost, "Host")
                            +" : "+ errorBody))
                }
            }
        } catch (e: java.net.SocketTimeoutException) {
            // Network failures carry null data and a fixed message that names the exception type.
            // None of these three types extends another, but all of them must come before the
            // generic Exception catch to be reached.
            emit(Resource.error(
                    data = null,
                    msg = "message:SocketTimeoutException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))
        }  catch (e: java.net.SocketException) {
            emit(Resource.error(
                    data = null,
                    msg = "message:SocketException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))
        }  catch (e: java.net.UnknownHostException) {
            emit(Resource.error(
                    data = null,
                    msg = "message:UnknownHostException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))
        }  catch (exception: Exception) {
            // Any other failure ends here with its localized message, including one thrown while
            // building the client or reading the error body.
            emit(Resource.error(data = null, msg = "message: "+exception.localizedMessage))
        }
    }
    /**
     * Same flow as login, posting the whole RegisterCredentials to forgotPassword;
     * attemptRequestOtp observes the result.
     */
    private fun requestOtp(credentials: RegisterCredentials, context: Context): LiveData<Resource<Any>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(data = credentials))
        try {
            val apiClient = ApiClient(context)
            val apiService : ApiService = apiClient.createApiService()
            val response = apiService.forgotPassword(credentials)// coroutine block
            if (response.isSuccessful) //status code 200..300
                emit(Resource.success(data = response.body()))
            else {
                val gson = GsonBuilder().create()
                val errorBody = response.errorBody()!!.string()
                try {
                    val pojo = gson.fromJson(errorBody, ErrorResponse::class.java)
                    // The message uses the same status prefix format as login, and
                    // attemptRequestOtp shows it in tvStatusF.
                    emit(Resource.error(data = response.code(), msg =  response.code().toString() +" : "+ pojo.message))
                }
                catch (e:Exception) {
                    emit(Resource.error(data = response.code(), msg =  response.code().toString() +" : "+ e.message.toString().replace(apiClient.connectionAddress, "Host")
                        .replace(apiClient.serverHost, "Host")
                            +" : "+ errorBody))
                }
            }
        } catch (e: java.net.SocketTimeoutException) {
            emit(Resource.error(
                    data = null,
                    msg = "message:SocketTimeoutException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))
        }  catch (e: java.net.SocketException) {
            emit(Resource.error(
                    data = null,
                    msg = "message:SocketException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))
        }  catch (e: java.net.UnknownHostException) {
            emit(Resource.error(
                    data = null,
                    msg = "message:UnknownHostException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))

        }  catch (exception: Exception) {
            emit(Resource.error(data = null, msg = "message: "+exception.localizedMessage))
        }
    }
    /**
     * Same flow again, posting the credentials with the entered code to saveForgotPassword;
     * verifyOtpCode observes the result.
     */
    private fun sendOtp(credentials: RegisterCredentials, context: Context): LiveData<Resource<Any>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(data = credentials))
        try {
            val apiClient = ApiClient(context)
            val apiService : ApiService = apiClient.createApiService()
            val response = apiService.saveForgotPassword(credentials)// coroutine block
            if (response.isSuccessful) //status code 200..300
                emit(Resource.success(data = response.body()))
            else {
                val gson = GsonBuilder().create()
                val errorBody = response.errorBody()!!.string()
                try {
                    val pojo = gson.fromJson(errorBody, ErrorResponse::class.java)
                    emit(Resource.error(data = response.code(), msg =  response.code().toString() +" : "+ pojo.message))
                }
                catch (e:Exception) {
                    emit(Resource.error(data = response.code(), msg =  response.code().toString() +" : "+ e.message.toString().replace(apiClient.connectionAddress, "Host")
                        .replace(apiClient.serverHost, "Host")
                            +" : "+ errorBody))
                }
            }
        } catch (e: java.net.SocketTimeoutException) {
            emit(Resource.error(
                    data = null,
                    msg = "message:SocketTimeoutException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))
        }  catch (e: java.net.SocketException) {
            emit(Resource.error(
                    data = null,
                    msg = "message:SocketException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))

        }  catch (e: java.net.UnknownHostException) {
            emit(Resource.error(
                    data = null,
                    msg = "message:UnknownHostException \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644\n \u064a\u0631\u062c\u0649 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629\n\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a WiFi / APN"))

        }  catch (exception: Exception) {
            emit(Resource.error(data = null, msg = "message: "+exception.localizedMessage))
        }
    }
    /**
     * Called by the SMS receiver with the extracted code. The waiting spinner is hidden in every
     * case, but the code is used only while the confirmation panel alone is visible, so a message
     * arriving on another panel changes nothing else.
     */
    override fun onOtpReceived(otp: String?) {
        findViewById<ProgressBar>(R.id.progressWaitingFC).visibility = View.GONE
        if (findViewById<LinearLayout>(R.id.layoutForgotConfirm)?.visibility == View.VISIBLE
            && findViewById<LinearLayout>(R.id.layoutForgot)?.visibility == View.GONE
                && findViewById<LinearLayout>(R.id.layoutLogin).visibility == View.GONE) {
            // The code must be exactly six characters long. A null otp becomes the text "null",
            // which has length 4, and is reported as invalid. A valid code is written into
            // etCodeFC first, because verifyOtpCode reads the field and not this argument.
            if (otp.toString().length == 6) {
                findViewById<EditText>(R.id.etCodeFC)?.setText(otp)
                verifyOtpCode()
            } else {
                // The red colour is set only here and nothing in this class resets it, so later
                // messages in tvStatusFC keep it.
                findViewById<TextView>(R.id.tvStatusFC).text = getString(R.string.invalid_code)
                findViewById<TextView>(R.id.tvStatusFC).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.red
                    )
                )
            }
        }
    }
    /**
     * Called through the receiver's timeout path: the confirm button gets the resend label and the
     * status asks the user to check messages for the code. progressWaitingFC is left as it is.
     */
    override fun onTimeout() {
        findViewById<Button>(R.id.confirm_buttonFC)?.text = getString(R.string.resend_text)
        findViewById<TextView>(R.id.tvStatusFC).text = getString(R.string.check_sms_for_code)

    }
    /**
     * The startup order is: read the stored identity, leave for registration if it is incomplete,
     * build the views, apply the extras, then register the SMS receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        callbackClass = intent.getStringExtra("CallbackClass")
        savedAccount = PreferenceStore(this).getPosCode()
        userPhone = PreferenceStore(this).getPosGsm()
        // All three stored values must exist. If any is null, the user goes to RegisterActivity
        // with the callback forwarded, and return skips view setup and receiver registration.
        if ( PreferenceStore(this).getGuid() == null || userPhone == null || savedAccount == null ) {
            val intent = Intent(applicationContext, RegisterActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            intent.putExtra("CallbackClass", callbackClass ?: "none")
            startActivity(intent)
            finish()
            return
        }
        // setupViews copies userPhone and savedAccount into the forgot-password fields, so it has
        // to run after they are loaded. A null value would appear as the text "null". It clears
        // the status texts, so it runs before the reason below is shown.
        setupViews()
        // logged_out defaults to true, so the filter flags are set only when a caller explicitly
        // passes false. Otherwise a reason or afterChangePassword extra is shown in tvStatusL, and
        // reason wins when both are present.
        if(!intent.getBooleanExtra("logged_out", true)){
            PreferenceStore(this).putBoolean("filter_checkbox_new", true)
            PreferenceStore(this).putBoolean("filter_checkbox_sync_failed", true)
            PreferenceStore(this).putBoolean("filter_checkbox_sync_success", true)
            PreferenceStore(this).putBoolean("filter_checkbox_in_process", true)
            PreferenceStore(this).putBoolean("filter_checkbox_approved", true)
            PreferenceStore(this).putBoolean("filter_checkbox_rejected", true)
            PreferenceStore(this).putBoolean("filter_checkbox_locked", true)
        }else{
            when {
                intent.hasExtra("reason") -> {
                    // Making this image visible also changes where the back button leads.
                    findViewById<AppCompatImageView>(R.id.session_timeout_img).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvStatusL).text = intent.getStringExtra("reason")
                }
                intent.hasExtra("afterChangePassword") -> {
                    findViewById<TextView>(R.id.tvStatusL).text = intent.getStringExtra("afterChangePassword")
                }
            }
        }
        // The receiver is registered on applicationContext, so it must be unregistered on that
        // same context, as onDestroy does. This activity is set as its listener.
        smsReceiver = SmsBroadcastReceiver()
        smsReceiver?.setListener(this)
        val intentFilter =
                IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        applicationContext.registerReceiver(smsReceiver, intentFilter)
        findViewById<TextView>(R.id.tvVersionCode).text =  "2.1.5"

    }
    /**
     * super.onDestroy runs first; the receiver is removed only if onCreate got far enough to
     * create it.
     */
    override fun onDestroy() {
        super.onDestroy()
        smsReceiver?.let { applicationContext.unregisterReceiver(it) }
    }
    /**
     * Handles the INTERNET permission result without checking requestCode. An empty or denied
     * result shows a toast. If the result is granted but checkSelfPermission still reports the
     * permission missing, an indefinite snackbar offers to request it again with
     * permissionRequestCode.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(
                    this,
                    getString(R.string.msg_internet_permission_reason),
                    Toast.LENGTH_LONG
            ).show()
        } else {
            if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.INTERNET
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                val snack = Snackbar.make(
                        findViewById(R.id.root_layout),
                        getString(R.string.msg_internet_permission_reason),
                        Snackbar.LENGTH_INDEFINITE
                )
                snack.setAction(
                        R.string.dialog_btn_ok,
                        View.OnClickListener {
                            ActivityCompat.requestPermissions(
                                    this,
                                    arrayOf(Manifest.permission.INTERNET),
                                    permissionRequestCode
                            )
                        }
                ).show()
            }
        }
    }
    override fun onStart() {
        super.onStart()
        if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            finish()
    }
}
