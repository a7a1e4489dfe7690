/*
 * Gathers the steps the Robolectric tests share: setting a network, running the main looper and
 * reading shown texts. It also opens screens as Android would, answers the scanner, contacts and
 * permission screens, and reads back dialled codes and sent SMS. Queues are drained as they are
 * read: started(), dialled(), open() and ussdRun() take intents off the application's queue, and
 * next() off the activity's. As a result, each call sees only what happened since the last read.
 * Server and database helpers prepare the session and storage the data tests need, and
 * LiveData.await reads values Room posts to the main looper.
 */
package com.belmelia.salesservices

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.MediaStore
import android.telephony.SmsManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.belmelia.salesservices.data.model.AppDatabase
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.SessionHelper
import com.belmelia.standin.StandInServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Shared steps of the tests: the device's network, the main looper and the screen's texts. */
object TestSupport {
    /**
     * Read on each use, so it always gives the application of the running test.
     */
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Sets the device up as on Wi-Fi, so DeviceUtils.getNetworkType sees a network. */
    fun onWifi() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Gives the network already active in the shadowed ConnectivityManager a Wi-Fi transport.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper for a while, so posted work and animations take place. */
    fun idle(millis: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The texts of the shown TextViews under a view, in drawing order. */
    fun texts(view: View): List<String> = when {
        // An invisible or gone view hides its whole subtree, so nothing under it is listed.
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are dropped, so a blank TextView adds no entry.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Starts from the window's decor view, so the toolbar and a shown snackbar are included but
     * dialogs, which have windows of their own, are not.
     */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** Runs the main looper in real time until done() holds (work of background threads), at most timeout ms. */
    fun waitUntil(timeout: Long = 30000, done: () -> Boolean): Boolean {
        // The limit is wall-clock time, since background threads run in real time while the looper
        // only runs in steps.
        val end = System.currentTimeMillis() + timeout
        while (!done()) {
            // On timeout it throws instead of returning false, so it returns true whenever it
            // returns at all.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            // Each pass runs 50 ms of looper time, then sleeps 20 ms so background threads can
            // progress.
            idle(50)
            Thread.sleep(20)
        }
        return true
    }

    /** The intents started since the last call, oldest first. */
    fun started(): List<Intent> = generateSequence { shadowOf(context as Application).nextStartedActivity }.toList().reversed()

    /** The USSD codes dialled (ACTION_CALL) since the last call of started(). */
    fun dialled(): List<String> = started().filter { it.action == Intent.ACTION_CALL }.map { it.data.toString() }

    /** Taps row [row] of the list [list] and starts the screen it asks for, as Android would. */
    fun open(from: Activity, list: Int, row: Int): Activity {
        // tap idles before and after the click, so the started intent is queued when it is read.
        tap(from, list, row)
        // started() drains the whole queue, so intents started before the tap and not yet read are
        // dropped; last() is the newest, the one the tap started.
        val intent = started().last()
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() creates, starts and resumes the screen with that same intent, so its extras
        // reach it; idle() then runs what it posts on start.
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    /**
     * Idles after the click, so the dialog or screen it starts is ready for the next step.
     */
    fun Activity.press(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** Waits for UssdDialogFragment to dial its codes and close on success; the codes dialled. */
    fun ussdRun(activity: Activity): List<String> {
        // Codes are gathered on every poll, because each dialled() drains the queue and returns
        // only codes started since the previous poll.
        val codes = ArrayList<String>()
        val fragments = (activity as AppCompatActivity).supportFragmentManager
        // Ends once the fragment with this tag is gone; if it stays, waitUntil throws after 30 s.
        waitUntil { codes += dialled(); fragments.findFragmentByTag("fragment_execute_ussd_dialog") == null }
        return codes
    }

    fun tap(from: Activity, list: Int, row: Int) {
        idle()
        // No scrolling: the row must already be laid out, or findViewHolderForAdapterPosition
        // gives null and !! throws; clickRow scrolls first.
        from.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }

    /** Starts the stand-in server empty; tests stop it in their @After. */
    fun startServer() {
        StandInServer.start()
        // reset() empties the server, so each test starts with no registered sales point.
        StandInServer.reset()
    }

    /** A registered sales point with a session, as after registration and login. */
    fun signIn(phone: String = "967710000001", posCode: String = "1001", password: String = "secret1") {
        // The server must know the sales point before the login below can succeed.
        StandInServer.registerPos(phone, posCode, password)
        // The same phone and code are stored as the device's own, under a fixed device guid.
        PreferenceStore(context).apply { setGuid("guid-of-this-device"); setPosGsm(phone); setPosCode(posCode) }
        // runBlocking waits for the app's own login call on the test thread; body()!! fails the
        // test when the answer has no body, as Retrofit gives on a non-success status.
        val response = runBlocking { ApiClient(context).createApiService().login("password", phone, password) }
        SessionHelper(context).saveLogin(response.body()!!)
    }

    /**
     * Gives the test a new, empty database: the app keeps it as a singleton, which would outlive
     * the test together with the observers of the test's screens.
     */
    fun clearDatabase() {
        // Reaches the private static field by reflection, so the name must match the one
        // AppDatabase declares.
        val instance = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        // Nulling it makes the app's next database access build a fresh instance.
        instance.set(null, null)
    }

    /** Starts the activity that [from] started last, as Android would. */
    fun next(from: Activity): ActivityController<out Activity> {
        // Takes the newest intent [from] started off its queue, so a second call gives an older
        // one.
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The controller is returned after setup(), so callers can still pause, resume or recreate
        // the screen.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The app started as on the device, with row [row] of the main menu tapped: the screen it opened. */
    fun fromMainMenu(row: Int): ActivityController<out Activity> {
        // Set before the build, since the main screen starts right after and reads the network
        // then.
        onWifi()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two seconds let the main screen's delayed work finish before its menu is tapped.
        idle(2000)
        clickRow(main.findViewById(R.id.recycler_view), row)
        return next(main)
    }

    fun clickRow(list: RecyclerView, position: Int) {
        // Scrolling and idling lay out the row first, so findViewHolderForAdapterPosition can find
        // its holder.
        list.scrollToPosition(position)
        idle()
        // No idle after the click: callers read the started intent or idle themselves.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Android's answer to the permission request the activity made last (the user allows it or
     * not), handed back as the result of the system's permission screen, the activity paused meanwhile.
     */
    fun answerPermission(screen: ActivityController<out Activity>, allow: Boolean) {
        // Both the request record and the started intent are read, because the answer must come
        // back as that intent's result.
        val asked = shadowOf(screen.get()).lastRequestedPermission
        // The activity asks through an activity result launch, so the request appears as an intent
        // started for result.
        val request = shadowOf(screen.get()).nextStartedActivityForResult.intent
        // Granted first, so a later permission check agrees with the answer.
        if (allow) shadowOf(screen.get().application).grantPermissions(*asked.requestedPermissions)
        val answer = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Paused as when the system screen covers it, and resumed after the result as when that
        // screen closes.
        screen.pause()
        // The extras carry the names and one result per name, which androidx's permission contract
        // reads back; one permission asked with allow false gives intArrayOf(PERMISSION_DENIED).
        shadowOf(screen.get()).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.requestedPermissions.size) { answer }))
        screen.resume()
        idle()
    }

    /** Presses OK on the confirm dialog; the SMS then sent: number to text. */
    fun confirmSms(): Pair<String, String> {
        idle()
        // Cleared first, so the params read below come from this press and not from an earlier
        // send.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The newest message recorded by the SmsManager shadow.
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        return sms.destinationAddress to sms.text
    }

    /** A picture of [code] as a Code 128 barcode. */
    fun barcode(code: String): Bitmap {
        // Width and height are read back from the matrix below rather than assumed to be 400 by
        // 100.
        val bits = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 100)
        // Pixels are row-major: index i is column i % width, row i / width; with width 400, index
        // 401 is column 1 of row 1.
        val pixels = IntArray(bits.width * bits.height) { if (bits[it % bits.width, it / bits.width]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, bits.width, bits.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Runs the scanner that [from] started: the camera app hands it [picture] (null: cancelled),
     * and its answer goes back to [from].
     */
    fun scan(from: Activity, picture: Bitmap?) {
        // The scanner must be the screen [from] started for a result, or the assertion stops the
        // test.
        val started = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(BarcodeScannerActivity::class.java.name, started.component!!.className)
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java, started).setup().get()
        // The scanner in turn starts the camera for a result, which is answered directly.
        val camera = shadowOf(scanner).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // A null picture sends RESULT_CANCELED with no data; otherwise the bitmap goes in the
        // "data" extra, as the camera's thumbnail does.
        shadowOf(scanner).receiveResult(camera, if (picture == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            picture?.let { Intent().putExtra("data", it) })
        // Whatever result the scanner set goes back to [from] under the original request.
        shadowOf(from).receiveResult(started, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    /** Taps the action of the snackbar shown and returns its text. */
    fun snackbar(activity: Activity): String {
        // Idles first, so a snackbar posted by the last step is shown.
        idle()
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
        // Tapping the action lets callers check what it triggers, such as a new permission
        // request.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        return text
    }
}

/** The value a LiveData holds once it is observed, waiting for Room's query to post it. */
fun <T> androidx.lifecycle.LiveData<T>.await(): T {
    // An empty observer keeps the LiveData active, so Room runs its query.
    val observer = androidx.lifecycle.Observer<T> { }
    observeForever(observer)
    val end = System.currentTimeMillis() + 5000
    try {
        // Sleeping lets Room's background thread run, and idling delivers what it posts to the
        // main looper; this goes on for five seconds at most.
        while (value == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            TestSupport.idle(10)
        }
        // A null value counts as not yet posted, so a LiveData that holds null ends in this error.
        return value ?: throw AssertionError("no value")
    } finally {
        // Removed in finally, so the observer is never left attached, even when the wait fails.
        removeObserver(observer)
    }
}
