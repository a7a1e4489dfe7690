/*
 * Hosts the screen where a point-of-sale user changes their password. A tap on OK clears the old
 * status and runs validateAndSubmit, which checks the three fields and calls submitChangePassword
 * only when all of them pass. submitChangePassword observes the LiveData from
 * requestChangePassword, which emits LOADING and then SUCCESS or ERROR. Those states drive the
 * progress bar, the OK button and the status text. On SUCCESS, redirectToLogin clears the stored
 * access token and opens the login screen.
 */
package com.belmelia.salesservices

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import com.belmelia.salesservices.data.model.ChangePassword
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.Resource
import com.belmelia.salesservices.network.ResourceStatus
import com.belmelia.salesservices.utility.DeviceUtils
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SRSChangePasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_srs_change_password)

        // Plays the forward transition; the back paths use the reverse pair of animations.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {

            //enable back button
            setDisplayHomeAsUpEnabled(true)
            //hide title
            setDisplayShowTitleEnabled(false)
        }

        // The title view is inside the toolbar, so it is looked up through the toolbar.
        val tvTitle =
            findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.tvTitle)
        tvTitle.setTypeface(
            Typeface.createFromAsset(
                assets,
                "fonts/appfont.otf"
            )
        )

        val typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")

        val txtOldPassLayout = findViewById<TextInputLayout>(R.id.ti_old_pos_pass)
        txtOldPassLayout.typeface = typeface
        val txtNewPasswordLayout = findViewById<TextInputLayout>(R.id.ti_new_pos_pass)
        txtNewPasswordLayout.typeface = typeface
        val txtConfirmPasswordLayout = findViewById<TextInputLayout>(R.id.ti_c_new_pos_pass)
        txtConfirmPasswordLayout.typeface = typeface

        val btnSubmit = findViewById<Button>(R.id.btnOk)
        btnSubmit.typeface = typeface

        // Clears the previous server message and hides the spinner before validating, so stale
        // output never sits next to new field errors.
        btnSubmit.setOnClickListener {
            val tvError = findViewById<TextView>(R.id.tvStatus)
            tvError.text = null
            val pbLoading = findViewById<ProgressBar>(R.id.progressRegistering)
            pbLoading.visibility = View.INVISIBLE
            validateAndSubmit()
        }

        val btnBack = findViewById<Button>(R.id.btnBack)
        btnBack.setOnClickListener { onBackPressed() }

        val version = findViewById<TextView>(R.id.tvVersionCode)
        version.text = "2.1.5"
    }

    /**
     * Checks run bottom-up (confirm, new, old), and each failure overwrites focusView, so focus
     * lands on the topmost bad field. For example, an empty old password plus a mismatched
     * confirmation marks both fields, but focus goes to the old password field.
     */
    private fun validateAndSubmit() {
        // Clears the errors from the previous attempt so that only current failures show.
        with(findViewById<EditText>(R.id.etOldPosPassword)) {
            error = null
        }
        with(findViewById<EditText>(R.id.etNewPosPassword)) {
            error = null
        }
        with(findViewById<EditText>(R.id.etCNewPosPassword)) {
            error = null
        }


        val oldPass = findViewById<EditText>(R.id.etOldPosPassword).text.toString()
        val newPass = findViewById<EditText>(R.id.etNewPosPassword).text.toString()
        val confirmPass = findViewById<EditText>(R.id.etCNewPosPassword).text.toString()
        var cancel = false
        var focusView: View? = null


        // Check that the confirmation is entered and matches the new password.
        if (TextUtils.isEmpty(confirmPass)) {
            with(findViewById<EditText>(R.id.etCNewPosPassword)) {
                error = getString(R.string.error_field_required)
            }
            focusView = findViewById(R.id.etCNewPosPassword)
            cancel = true
        }else if( confirmPass != newPass){
            with(findViewById<EditText>(R.id.etCNewPosPassword)) {
                error = getString(R.string.error_confirm_mismatch)
            }
            focusView = findViewById(R.id.etCNewPosPassword)
            cancel = true
        }

        if (TextUtils.isEmpty(newPass)) {
            with(findViewById<EditText>(R.id.etNewPosPassword)) {
                error = getString(R.string.error_field_required)
            }
            focusView = findViewById(R.id.etNewPosPassword)
            cancel = true
        }

        if (TextUtils.isEmpty(oldPass)) {
            with(findViewById<EditText>(R.id.etOldPosPassword)) {
                error = getString(R.string.error_field_required)
            }
            focusView = findViewById(R.id.etOldPosPassword)
            cancel = true
        }


        if (cancel) {
            focusView?.requestFocus()
        } else {
            submitChangePassword()
        }
    }

    /**
     * Runs only after validation passes. Sends the stored POS GSM value with the old and new
     * passwords, and maps each emitted state onto the UI.
     */
    private fun submitChangePassword() {

        val pref = PreferenceStore(this)
        val posgsm = pref.getPosGsm().toString()



        //check network
        if(DeviceUtils.getNetworkType(applicationContext) > 0) {
            // The fields are read again here rather than passed in from validateAndSubmit.
            var oldpass = findViewById<EditText>(R.id.etOldPosPassword).text.toString()
            var newpass = findViewById<EditText>(R.id.etNewPosPassword).text.toString()

            val changePasswordRequest =
                ChangePassword(posgsm, oldpass, newpass)

            // Each submission builds a new LiveData bound to this activity's lifecycle, so updates
            // stop once the activity is destroyed.
            requestChangePassword(changePasswordRequest, this).observe(this,
                Observer { resource ->

                    when (resource.status) {
                        // The OK button stays disabled on success because the screen is about to
                        // be replaced.
                        ResourceStatus.SUCCESS -> {

                            findViewById<ProgressBar>(R.id.progressRegistering).visibility = View.GONE

                            redirectToLogin()
                        }
                        // Turns the button back on so the user can retry, and shows the server or
                        // connection message in the status view.
                        ResourceStatus.ERROR -> {

                            findViewById<ProgressBar>(R.id.progressRegistering).visibility = View.GONE

                            with(findViewById<Button>(R.id.btnOk)) {
                                isEnabled = true
                            }
                            val tvError = findViewById<TextView>(R.id.tvStatus)

                            tvError.text = resource.msg

                        }
                        // Disables OK while the request is in flight, so a second tap cannot start
                        // another request.
                        ResourceStatus.LOADING -> {

                            findViewById<ProgressBar>(R.id.progressRegistering).visibility = View.VISIBLE

                            with(findViewById<Button>(R.id.btnOk)) {
                                isEnabled = false
                            }

                        }
                    }

                })
        }else
            with(findViewById<TextView>(R.id.tvStatus)) {
                text = getString(R.string.check_connection)
            }
   }


    /**
     * Clears the stored access token, so the user must sign in again with the new password.
     */
    private fun redirectToLogin(){
        val pref = PreferenceStore(this)
        pref.clearAccessToken()

        val intent =
            Intent(applicationContext, NewLoginActivity::class.java)
        // CLEAR_TOP removes activities above any existing login instance, and NEW_TASK is set
        // because the intent is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        // Passes the login screen a CallbackClass extra that names the activity to return to.
        intent.putExtra("CallbackClass", "NewPrepaidActivationActivity")
        startActivity(intent)

        finish()
    }

    // Emits loading, then the outcome of the change-password call as a Resource
    private fun requestChangePassword(changePasswordRequest: ChangePassword, context: Context): LiveData<Resource<Any>> = liveData(
        context = Dispatchers.IO) {
        // The first emission is LOADING carrying the request, which makes the observer show the
        // spinner before the network call.
        emit(Resource.loading(changePasswordRequest))


        try {
            val responseStatus = ApiClient(context).createApiService().changePassword(
                changePasswordRequest)

            // A non-2xx response falls through to error parsing. A 2xx response emits success with
            // the response body.
            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus.body()))
            } else

                responseStatus.run {

                    // If there is no error body, a JSON object with an empty Message is used, so
                    // the result reads "code : ". For example, a 400 response with no body gives
                    // "400 : ".
                    var errString = errorBody()?.string() ?: "{\"Message\":\"\"}"

                    // A body that is not JSON, or that has no Message key, makes JSONObject or
                    // getString throw. The catch block then shows the raw body after the status
                    // code.
                    try {
                        var jError = JSONObject(errString)
                        // For example, a 401 response whose body is {"Message":"Invalid"} becomes
                        // "401 : Invalid".
                        emit(Resource.error(
                            "${responseStatus.code()} : ${jError.getString("Message") ?: ""}",
                            null
                        ))
                    } catch (ex: Exception) {
                        emit(Resource.error("${responseStatus.code()} : $errString", null))
                    }
                }


        } catch (ex: SocketTimeoutException) {
            emit(
                Resource.error(
                    "message:SocketTimeoutException مشكلة في الاتصال" + "\n" +
                            " يرجى إعادة المحاولة" + "\n" +
                            "تأكد من الإعدادات WiFi / APN" + ""
                    , null
                )
            )
        }
        catch (ex: SocketException ) {
            emit(
                Resource.error(
                    "message:SocketException مشكلة في الاتصال" + "\n" +
                        " يرجى إعادة المحاولة" + "\n" +
                        "تأكد من الإعدادات WiFi / APN" + ""
                    , null
                )
            )
        }catch (ex: UnknownHostException){
            emit(
                Resource.error(
                    "message:UnknownHostException مشكلة في الاتصال" + "\n" +
                            " يرجى إعادة المحاولة" + "\n" +
                            "تأكد من الإعدادات WiFi / APN" + ""
                    , null
                )
            )
        }
        catch (e: Exception) {
            emit(Resource.error("message: ${e.localizedMessage}", null))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        return when (item.itemId) {

            // The toolbar Up arrow closes this screen with the reverse transition, as Back does.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onBackPressed() {

        super.onBackPressed()

        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }
    override fun onStart() {
        super.onStart()
        if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            finish()
    }


}
