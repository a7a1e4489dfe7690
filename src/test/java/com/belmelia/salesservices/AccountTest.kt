/*
 * Robolectric tests of the account screens: registration with an SMS code, login, forgotten and
 * changed passwords, and token refresh. Each test runs on Wi-Fi against StandInServer, which is
 * stopped afterwards. Screens are reached from the main menu. Each navigation step is checked by
 * the class of the next started activity before that activity is built. Stored state is read back
 * through PreferenceStore to confirm what each flow saved or cleared.
 */
package com.belmelia.salesservices

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.standin.StandInServer
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The registration test types this number without its first three digits and expects the app
     * to store it in this full form.
     */
    private val phone = "967710000001"
    private val prefs get() = PreferenceStore(TestSupport.context)

    @Before
    fun setUp() {
        TestSupport.onWifi()
        TestSupport.startServer()
    }

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * The intent's target is checked first, so a wrong navigation fails on the class name. setup()
     * then takes the activity through create, start and resume.
     */
    private fun <T : Activity> open(intent: Intent, expected: Class<T>): T {
        assertEquals(expected.name, intent.component!!.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    /**
     * Each call takes one started intent off the shadow's queue and returns null once the queue is
     * empty.
     */
    private fun next(from: Activity) = shadowOf(from).nextStartedActivity

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Sends the broadcast the SMS Retriever API delivers, with a success status and the message
     * text. It then idles so the registered receivers handle it.
     */
    private fun deliverSms(message: String) {
        TestSupport.context.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(Bundle().apply {
            putParcelable(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            putString(SmsRetriever.EXTRA_SMS_MESSAGE, message)
        }))
        TestSupport.idle()
    }

    private fun loginScreen(): NewLoginActivity {
        val sales = TestSupport.fromMainMenu(1).get()
        TestSupport.clickRow(sales.findViewById(R.id.rvSimSales), 0)
        return open(next(sales), NewLoginActivity::class.java)
    }

    /** The SMS receivers that screens registered and left on the application once [screens] are destroyed. */
    private fun receiversLeftAfter(vararg screens: Activity): Int {
        // The screens are destroyed first so they get their chance to unregister. A result of 0
        // means none of their receivers outlived them.
        screens.forEach { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
        return shadowOf(TestSupport.context as android.app.Application).registeredReceivers
            .count { it.intentFilter.hasAction(SmsRetriever.SMS_RETRIEVED_ACTION) } - 1 // the manifest's own
    }

    /**
     * Puts the server and the preferences into the state a finished registration leaves. The
     * default password is the one the login tests use.
     */
    private fun registered(password: String = "secret1") {
        StandInServer.registerPos(phone, "1001", password)
        prefs.apply { setGuid("guid-of-this-device"); setPosGsm(phone); setPosCode("1001") }
    }

    /**
     * An empty form fails on the POS code field without any request. The five-digit code is
     * refused locally with invalid_code. A wrong six-digit code reaches the server and comes back
     * as a 400.
     */
    @Test
    fun registerTheSalesPointWithTheCodeFromTheSms() {
        val login = loginScreen()
        val register = open(next(login), RegisterActivity::class.java)
        register.click(R.id.btnSubmitRegister)
        assertEquals(register.getString(R.string.error_field_required), register.findViewById<EditText>(R.id.poscodeInput).error)

        register.type(R.id.phoneInput, "710000001")
        register.type(R.id.poscodeInput, "1001")
        register.type(R.id.passwordInput, "secret1")
        register.click(R.id.btnSubmitRegister)
        TestSupport.waitUntil { register.findViewById<View>(R.id.registerLayout).visibility == View.VISIBLE }
        register.type(R.id.codeInput, "12345")
        register.click(R.id.btnVerify)
        assertEquals(register.getString(R.string.invalid_code), register.text(R.id.tvStatus2))
        // takeIf keeps "000000" unless it happens to be the server's code, in which case "111111"
        // is typed. Either way, the code sent is wrong.
        register.type(R.id.codeInput, "000000".takeIf { it != StandInServer.code(phone) } ?: "111111")
        register.click(R.id.btnVerify)
        TestSupport.waitUntil { register.text(R.id.tvStatus2).startsWith("400 :") }

        // Registration finishes from the SMS alone, with no second press of verify. The guid
        // stored in the preferences is then checked for a fixed suffix.
        deliverSms("Your code is ${StandInServer.code(phone)}")
        TestSupport.waitUntil { register.isFinishing }
        assertEquals(0, receiversLeftAfter(login, register))
        open(next(register), NewLoginActivity::class.java)
        assertEquals(listOf(phone, "1001"), listOf(prefs.getPosGsm(), prefs.getPosCode()))
        assertTrue(prefs.getGuid()!!.contains("-78-2.1.5"))
    }

    /**
     * A wrong password shows the server's 400. The right one finishes the screen and leaves both
     * an access token and an "ex" value stored.
     */
    @Test
    fun logInWithTheStoredPhoneAndGoBack() {
        registered()
        val login = loginScreen()
        login.type(R.id.etPasswordL, "wrong")
        login.click(R.id.sign_in_button)
        TestSupport.waitUntil { login.text(R.id.tvStatusL).startsWith("400 :") }

        login.type(R.id.etPasswordL, "secret1")
        login.click(R.id.sign_in_button)
        TestSupport.waitUntil { login.isFinishing }
        assertTrue(prefs.getAccessToken() != null && prefs.getString("ex") != null)
        assertEquals(0, receiversLeftAfter(login))
    }

    /**
     * The preferences look registered, but StandInServer was never told about this POS, so login
     * hands over to RegisterActivity.
     */
    @Test
    fun anUnregisteredPhoneIsSentToRegistration() {
        prefs.apply { setGuid("guid-of-this-device"); setPosGsm(phone); setPosCode("1001") }
        val login = loginScreen()
        login.type(R.id.etPasswordL, "secret1")
        login.click(R.id.sign_in_button)
        TestSupport.waitUntil { login.isFinishing }
        open(next(login), RegisterActivity::class.java)
    }

    /**
     * Here there is only an "ex" value an hour ahead, with no token and no registration. The
     * contracts screen must start RegisterActivity and nothing else. generateSequence drains every
     * started intent up to the first null, which is how the test sees there are no others.
     */
    @Test
    fun contractsWithNeitherRegistrationNorSessionOpenOnlyRegistration() {
        prefs.putString("ex", SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Date(System.currentTimeMillis() + 3600_000)))
        val sales = TestSupport.fromMainMenu(1).get()
        TestSupport.clickRow(sales.findViewById(R.id.rvSimSales), 0)
        val contracts = open(next(sales), NewPrepaidActivationActivity::class.java)
        assertEquals(listOf(RegisterActivity::class.java.name),
            generateSequence { next(contracts) }.mapNotNull { it.component?.className }.toList())
    }

    /**
     * An empty new password is refused. The confirm panel then accepts the code the server sent,
     * and login succeeds with the new password. Afterwards both forgot-panel buttons are enabled
     * again.
     */
    @Test
    fun resetAForgottenPasswordWithTheCode() {
        registered()
        val login = loginScreen()
        login.click(R.id.forgot_password_button)
        login.click(R.id.next_buttonF)
        assertEquals(login.getString(R.string.error_field_required), login.findViewById<EditText>(R.id.etNewPasswordF).error)
        login.type(R.id.etNewPasswordF, "secret2")
        login.click(R.id.next_buttonF)
        TestSupport.waitUntil { login.findViewById<View>(R.id.layoutForgotConfirm).visibility == View.VISIBLE }
        login.type(R.id.etCodeFC, StandInServer.code(phone)!!)
        login.click(R.id.confirm_buttonFC)
        TestSupport.waitUntil { login.findViewById<View>(R.id.layoutLogin).visibility == View.VISIBLE }

        login.type(R.id.etPasswordL, "secret2")
        login.click(R.id.sign_in_button)
        TestSupport.waitUntil { login.isFinishing }
        // The forgot panel can be used again.
        login.click(R.id.forgot_password_button)
        assertTrue(listOf(R.id.next_buttonF, R.id.confirm_buttonFC).all { login.findViewById<View>(it).isEnabled })
    }

    /**
     * A mismatched confirmation is caught on the form, and a wrong old password comes back as a
     * 400. The right old password sends the user to login with the token cleared, and the new
     * password then signs in.
     */
    @Test
    fun changeTheContractsPasswordThenLogInAgain() {
        TestSupport.signIn()
        val screen = Robolectric.buildActivity(SRSChangePasswordActivity::class.java).setup().get()
        screen.type(R.id.etOldPosPassword, "secret1")
        screen.type(R.id.etNewPosPassword, "secret2")
        screen.type(R.id.etCNewPosPassword, "other")
        screen.click(R.id.btnOk)
        assertEquals(screen.getString(R.string.error_confirm_mismatch), screen.findViewById<EditText>(R.id.etCNewPosPassword).error)
        screen.type(R.id.etOldPosPassword, "wrong")
        screen.type(R.id.etCNewPosPassword, "secret2")
        screen.click(R.id.btnOk)
        TestSupport.waitUntil { screen.text(R.id.tvStatus).startsWith("400 :") }

        screen.type(R.id.etOldPosPassword, "secret1")
        screen.click(R.id.btnOk)
        TestSupport.waitUntil { screen.isFinishing }
        open(next(screen), NewLoginActivity::class.java)
        assertNull(prefs.getAccessToken())
        TestSupport.signIn(password = "secret2")
    }

    /**
     * After the server expires the tokens, a call still returns 200 with a new token, so the
     * client refreshes and retries on its own. When the refresh token is "unknown", the call
     * returns 401 and the token is cleared. The user then counts as logged out, and
     * NewLoginActivity is started from the application, showing the reason extra and the session
     * timeout image.
     */
    @Test
    fun anExpiredTokenIsRefreshedOnceAndARefusedRefreshLogsOut() {
        TestSupport.signIn()
        val firstToken = prefs.getAccessToken()
        StandInServer.expireTokens()
        val cities = runBlocking { ApiClient(TestSupport.context).createApiService().getCities() }
        assertEquals(200, cities.code())
        assertNotEquals(firstToken, prefs.getAccessToken())

        StandInServer.expireTokens()
        prefs.putString("rt", "unknown")
        assertEquals(401, runBlocking { ApiClient(TestSupport.context).createApiService().getCities() }.code())
        val login = shadowOf(TestSupport.context as android.app.Application).nextStartedActivity
        assertEquals(NewLoginActivity::class.java.name, login.component!!.className)
        assertNull(prefs.getAccessToken())
        assertTrue(prefs.isLoggedOut())
        val screen = open(login, NewLoginActivity::class.java)
        assertEquals(login.getStringExtra("reason"), screen.text(R.id.tvStatusL))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.session_timeout_img).visibility)
    }
}
