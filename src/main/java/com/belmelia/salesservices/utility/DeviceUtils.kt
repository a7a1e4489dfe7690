/*
 * Gathers stateless device helpers: SIM and connection inspection, date and age checks, photo file
 * creation backed by PreferenceStore, DES encryption, and permission-gated launches of a scanner,
 * an SMS dialog and a USSD call. On API 23 and later the launchers share one flow. They check the
 * runtime permission, show an indefinite snackbar whose OK action is a permission listener when a
 * rationale is due, request the permission directly otherwise, and act only once it is granted.
 * One requestId tags both the permission request and any started activity. The caller therefore
 * tells results apart by callback and must call the helper again after a grant.
 */
package com.belmelia.salesservices.utility

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import com.belmelia.salesservices.BarcodeScannerActivity
import com.belmelia.salesservices.R
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.dialog.SendSmsDialog
import com.belmelia.salesservices.network.PreferenceStore
import java.io.File
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import kotlinx.coroutines.runBlocking

object DeviceUtils {

    // ---- ICCID ----
    @Suppress("DEPRECATION", "SameParameterValue")
    fun getIccIdPrefixes(serviceState: String, context: Context): String {
        // Returns the ICCIDs of active subscriptions whose MCC is 421 and MNC is 01, each cut to
        // its first 19 characters and joined by commas. It returns "0" below API 22, when
        // READ_PHONE_STATE is missing, or when the list is null. serviceState goes straight to
        // getSystemService and is cast, so it must name the subscription service.
        var result = "0"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val subManager = context.getSystemService(serviceState) as SubscriptionManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED
            ) return "0" // Permission not granted

            var iccids = ""
            subManager.activeSubscriptionInfoList
                ?.toList()
                ?.forEach { subscriptionInfo ->
                    val isMobilink = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        subscriptionInfo.mccString == "421" && subscriptionInfo.mncString == "01"
                    } else {
                        subscriptionInfo.mnc == 1 && subscriptionInfo.mcc == 421
                    }
                    if (isMobilink) {
                        val iccid = subscriptionInfo.iccId.toString().substring(0, 19)
                        iccids += "$iccid,"
                    }
                }
            // The loop leaves a trailing comma that dropLast removes, so two matches "A," and "B,"
            // end as "A,B". With no match iccids stays empty, both tests fail, and the result
            // stays "0".
            if (iccids.hashCode() != 0 || iccids != "") {
                result = iccids.dropLast(1)
            }
        }
        return result
    }

    // ---- Date & Age Validation ----
    fun isValidDate(date: String, format: String): Boolean {
        // Strict check that date is a real date written exactly in format. Turning leniency off
        // rejects out-of-range fields such as a 30th of February. Formatting the result back and
        // comparing catches what parse tolerates: a month written without its leading zero, or
        // trailing text after a valid date, parses but fails the comparison.
        val formatter = SimpleDateFormat(format, Locale.US)
        val calendar = Calendar.getInstance()
        calendar.time = Date() // current time
        calendar.add(Calendar.YEAR, -2000)

        val parsedDate: Date?
        try {
            formatter.isLenient = false
            parsedDate = formatter.parse(date) ?: calendar.time
        } catch (e: ParseException) {
            return false
        }

        return formatter.format(parsedDate) == date
    }

    fun isValidAge(year: Int): Boolean {
        // Age is the plain difference of calendar years, ignoring month and day, and both bounds
        // count. A birth year 16 years back passes, while 15 or 100 years back fails.
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        val age = currentYear - year
        return age in 16..99
    }

    /**
     * Parses the fixed yyyy/MM/dd pattern with the default lenient formatter, so out-of-range
     * fields roll over instead of failing: day 32 of month 01 becomes day 1 of month 02. Text that
     * does not start with a parseable date throws ParseException. isValidDate is the strict
     * alternative.
     */
    @Throws(ParseException::class)
    fun parseDate(text: String): Date {
        val formatter = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        return formatter.parse(text)
    }

    // ---- File Creation ----
    @SuppressLint("SimpleDateFormat")
    fun createImageFile(original: Boolean, context: Context): File {
        // Creates a new empty .jpg in the app's external Pictures directory. It records the file's
        // absolute path in PreferenceStore under "currentPhotoPath" or, when original is false,
        // "currentCropPhotoPath", each suffixed with the stored imageType. Each image type
        // therefore keeps one current path per kind that a later step can read back.
        // createTempFile adds a unique part to the prefix, so every call gets a new file.
        val imageType = PreferenceStore(context).getInt("imageType")
        val timeStamp = SimpleDateFormat("", Locale.US).format(Date())
        val imageName = when (imageType) {
            1 -> "" + timeStamp
            2 -> "" + timeStamp
            3 -> "" + timeStamp
            else -> ""
        }
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageName, ".jpg", storageDir)
        if (original) PreferenceStore(context).putString("currentPhotoPath$imageType", image.absolutePath)
        else PreferenceStore(context).putString("currentCropPhotoPath$imageType", image.absolutePath)
        return image
    }

    // ---- Contracts ----
    // Number of stored contracts still waiting for the operator's final answer: new, in process
    // or rejected
    fun getPendingCount(context: Context): Int =
        runBlocking { AppRepository(context).getContractsToCheck().size }

    // ---- Network ----
    @SuppressLint("MissingPermission")
    fun getNetworkType(context: Context): Int {
        // Reports the active connection as 0 when there is none or its transport is neither Wi-Fi
        // nor cellular, as 2 for Wi-Fi, or, for cellular, as whatever getMobileNetworkGeneration
        // returns. Wi-Fi and a 3G-or-newer cellular link both give 2, so callers cannot tell them
        // apart.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var result = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return 0
            // When a network has both transports, API 29 and later report the cellular generation
            // while API 23 to 28 report Wi-Fi, because the two branches test in opposite order.
            result = when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getMobileNetworkGeneration(context)
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
                else -> 0
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return 0
            val caps = cm.getNetworkCapabilities(network) ?: return 0
            result = when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getMobileNetworkGeneration(context)
                else -> 0
            }
        } else {
            @Suppress("DEPRECATION") val info = cm.activeNetworkInfo ?: return 0
            @Suppress("DEPRECATION") result = when (info.type) {
                ConnectivityManager.TYPE_WIFI -> 2
                ConnectivityManager.TYPE_MOBILE -> getMobileNetworkGeneration(context)
                else -> 0
            }
        }
        return result
    }


    // ---- Encryption ----
    @SuppressLint("GetInstance")
    fun encryptDes(body: String): String {
        // Encrypts body with DES and returns the ciphertext as single-line Base64, since NO_WRAP
        // inserts no line breaks. Both branches produce the same UTF-8 key bytes; StandardCharsets
        // only exists from API 19. Plain "DES" leaves the mode and padding to the provider's
        // defaults.
        val keySpec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            DESKeySpec(("").toByteArray(StandardCharsets.UTF_8))
        else
            DESKeySpec(("").toByteArray(Charset.forName("UTF-8")))

        val keyFactory = SecretKeyFactory.getInstance("DES")
        val key = keyFactory.generateSecret(keySpec)

        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.ENCRYPT_MODE, key)

        val plainTextBytes = body.toByteArray(Charset.forName(""))
        val encryptedBytes = cipher.doFinal(plainTextBytes)
        return "" + Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
    }

    // ---- Intents ----
    fun startBarcodeScan(activity: AppCompatActivity, requestId: Int) {
        // Starts BarcodeScannerActivity for a result only when CAMERA is granted or the release
        // predates runtime permissions; otherwise it just asks for the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // The snackbar anchors to R.id.root_layout, which the activity's layout must
                    // contain, and stays until dismissed or until its OK action runs
                    // CameraPermissionListener.
                    Snackbar.make(
                        activity.findViewById(R.id.root_layout),
                        activity.getString(R.string.msg_camera_permission_reason),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setAction(R.string.dialog_btn_ok, CameraPermissionListener(activity, requestId))
                        .show()
                } else {
                    activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), requestId)
                }
            } else {
                activity.startActivityForResult(Intent(activity, BarcodeScannerActivity::class.java), requestId)
            }
        } else {
            activity.startActivityForResult(Intent(activity, BarcodeScannerActivity::class.java), requestId)
        }
    }

    fun sendSmsWithConfirm(
        activity: AppCompatActivity,
        phone: String,
        message: String,
        title: String,
        body: String,
        toast: String,
        requestId: Int
    ) {
        // Shows SendSmsDialog, tagged "confirm", with the five strings only when SEND_SMS is
        // granted or before API 23. It returns nothing, so the caller cannot tell whether the
        // dialog appeared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS)) {
                    Snackbar.make(
                        activity.findViewById(R.id.root_layout),
                        activity.getString(R.string.msg_sms_permission_reason),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setAction(R.string.dialog_btn_ok, SmsPermissionListener(activity, requestId))
                        .show()
                } else {
                    activity.requestPermissions(arrayOf(Manifest.permission.SEND_SMS), requestId)
                }
            } else {
                SendSmsDialog.newInstance(phone, message, title, body, toast)
                    .show(activity.supportFragmentManager, "confirm")
            }
        } else {
            SendSmsDialog.newInstance(phone, message, title, body, toast)
                .show(activity.supportFragmentManager, "confirm")
        }
    }

    fun dialUssd(activity: Activity, requestId: Int, ussdCode: String): Boolean {
        // Returns true after starting an ACTION_CALL. It returns false when CALL_PHONE is missing
        // and a rationale snackbar or a permission request was issued instead. ussdCode is parsed
        // as the whole URI, so it must carry its own scheme and leave out the final #.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    Snackbar.make(
                        activity.findViewById(R.id.root_layout),
                        activity.getString(R.string.msg_call_permission_reason),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setAction(R.string.dialog_btn_ok, CallPermissionListener(activity, requestId))
                        .show()
                } else {
                    activity.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), requestId)
                }
                return false
            } else {
                val intent = Intent(Intent.ACTION_CALL)
                // Uri.encode turns # into %23; a raw # would begin the URI fragment and drop out
                // of the dialed number. For example, "tel:*123" becomes "tel:*123%23".
                intent.data = Uri.parse(ussdCode + Uri.encode("#"))
                activity.startActivity(intent)
            }
        } else {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse(ussdCode + Uri.encode("#"))
            activity.startActivity(intent)
        }
        return true
    }

    object FileUriHelper {
        /**
         * Prefers a content URI from FileProvider for the given authority. FileProvider throws
         * IllegalArgumentException when the file lies outside its configured paths, and the code
         * then falls back to a plain file URI.
         */
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            return try {
                FileProvider.getUriForFile(context, authority, file)
            } catch (e: IllegalArgumentException) {
                try {
                    Uri.fromFile(file)
                } catch (e2: IllegalArgumentException) {
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                    Uri.fromFile(file)
                }
            }
        }
    }

    // ---- Internal: Mobile Network Generation ----
    // Returns 1 for 2G, 2 for 3G and newer, 0 when the type is unknown
    @SuppressLint("MissingPermission")
    private fun getMobileNetworkGeneration(context: Context): Int {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Without READ_PHONE_STATE the type cannot be read, so the link counts as 1, the slowest
        // known generation, rather than 0.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) return 1

        // API 24 and later read the type of the data connection; older releases use the deprecated
        // overall network type.
        val networkType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) tm.dataNetworkType
        else @Suppress("DEPRECATION") tm.networkType

        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GSM -> 1 // 2G

            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA,
            TelephonyManager.NETWORK_TYPE_IWLAN,
            19,
            TelephonyManager.NETWORK_TYPE_NR -> 2 // 3G and newer

            else -> 0 // Unknown
        }
    }
}
