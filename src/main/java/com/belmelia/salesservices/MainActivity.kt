/*
 * Builds the home screen: a toolbar title in a bundled font, a list of five service entries bound
 * to MainMenuAdapter, and a version label. Before the layout is set, it parses a JSON string from
 * remote config, stores its tax value and compares its version codes against 78 to show a required
 * or optional update dialog. It then asks for call, phone-state, SMS and camera permissions. Once
 * none are missing or all are granted, it opens UpdatingFragment if PreferenceStore reports the
 * app data as not yet updated. The options menu switches language through LocaleHelper and
 * recreate(), shares a text, shows an about toast or confirms a manual data refresh.
 */
package com.belmelia.salesservices

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.belmelia.salesservices.adapter.MainMenuAdapter
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.dialog.UpdatingFragment
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.utility.LocaleHelper

class MainActivity : BaseActivity() {

    private lateinit var context: Context
    private lateinit var titleView: TextView
    /**
     * Starts false on every new instance and is not saved, so each onCreate, including the one
     * after a language recreate(), runs the permission request again.
     */
    private var permissionsGranted = false
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others, which are
     * passed to super.
     */
    private val permissionRequestCode = 5
    private val UPDATE_REQUEST_CODE = 6

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads whatever remote config holds at this moment. fetchAndActivate in POSApplication is
        // asynchronous, so an early launch may see defaults or earlier activated values.
        checkAppVersion()
        context = this@MainActivity

        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        titleView = toolbar.findViewById<TextView>(R.id.tvTitle)

        val myCustomFont: Typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        titleView.typeface = myCustomFont

        val myDataset: MutableList<ServiceItem> = ArrayList()

        // List order is display order, so the fifth service name appears third: first, second,
        // fifth, third, fourth.
        myDataset.add(ServiceItem(getString(R.string.first_service_name),
                null, R.mipmap.im_evoucher_list))
        myDataset.add(ServiceItem(getString(R.string.second_service_name),
                null, R.mipmap.im_sim_list))
                  myDataset.add(ServiceItem(getString(R.string.fifth_service_name),
                null, R.mipmap.im_evoucher_list))
        myDataset.add(ServiceItem(getString(R.string.third_service_name),
                null, R.mipmap.im_transfer_list))
        myDataset.add(ServiceItem(getString(R.string.fourth_service_name),
                null,  R.mipmap.im_info_list))

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        val adapter = MainMenuAdapter(myDataset, this, recyclerView)
        recyclerView.adapter = adapter
        if (!permissionsGranted) {
            requestRequiredPermissions()
        }

        // Same literal as the about toast in onOptionsItemSelected; both must change together.
        findViewById<TextView>(R.id.tvVersionCode).text = "2.1.5"
    }


    private fun checkAppVersion() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val parser = Parser.default()
        // The remote string must parse to a JSON object, or the cast throws.
        val jsonObject = parser.parse(StringBuilder(remoteConfig.getString("version_parameters"))) as JsonObject
        // getValue throws if "tax_value" is absent; whatever value is present is stored as its
        // string form.
        PreferenceStore(this).putString("tax_value","${jsonObject.getValue("tax_value")}")
        // int() yields null when the key is missing or not an integer, and then no dialog is shown
        // at all.
        val minVersionCode = jsonObject.int("min_version_code")
        val latestVersionCode = jsonObject.int("latest_version_code")

        // 78 is the version code of this build
        if (minVersionCode != null && latestVersionCode != null) {
            // With min 80, the required dialog shows. With min 70 and latest 79, the optional one
            // shows. With min 70 and latest 78, nothing shows.
            if (minVersionCode > 78) {
                showUpdateDialog(true)
            } else if (78 < latestVersionCode) {
                showUpdateDialog(false)
            }
        }
    }

    /**
     * On Marshmallow+ (Android 6.0), we have to request runtime perms.
     */
    private fun requestRequiredPermissions() {
        // Below 6.0 permissions are granted at install, so the flow goes straight to the data
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsGranted = true
            if (!PreferenceStore(this).isAppDataUpdated())
                UpdatingFragment().show(supportFragmentManager, "Updating_Fragment")
            return
        }
        val perms = ArrayList<String>()

        addPermissionIfMissing(perms, Manifest.permission.CALL_PHONE)
        addPermissionIfMissing(perms, Manifest.permission.READ_PHONE_STATE)
        addPermissionIfMissing(perms, Manifest.permission.SEND_SMS)
        addPermissionIfMissing(perms, Manifest.permission.CAMERA)

        if (perms.size > 0) {
            val permsToRequest = perms.toTypedArray()
            // The answer arrives in onRequestPermissionsResult, which continues to the data
            // download when all four are granted.
            requestPermissions(permsToRequest, permissionRequestCode)
        } else if (!PreferenceStore(this).isAppDataUpdated()) {
            // Nothing to ask, so no answer comes back to start the data download.
            UpdatingFragment().show(supportFragmentManager, "Updating_Fragment")
        }
    }

    /**
     * Adds the permission only on 6.0+ and only when not yet granted. Below 6.0 it leaves the list
     * untouched.
     */
    private fun addPermissionIfMissing(permissions: MutableList<String>, permission: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check for permission
            val status = checkSelfPermission(permission)
            if (status != PackageManager.PERMISSION_GRANTED) {
                // Add permission to request it
                permissions.add(permission)
                shouldShowRequestPermissionRationale(permission)
            }
        }
    }


    /**
     * Stateless singleton, so one instance serves every optional update dialog's skip button.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, id: Int) {
            di?.dismiss()
        }

    }

    /**
     * Not cancelable, so back or an outside touch cannot close it. When required there is no skip
     * button, and updating opens the store and then finishes this activity. When optional, the
     * dialog just closes after either button.
     */
    private fun showUpdateDialog(required: Boolean){
        val builder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_update_available))
                .setCancelable(false)
                .setMessage(getString(if (required) R.string.dialog_update_available_message else R.string.dialog_update_available_message_optional))
                .setPositiveButton(getString(R.string.update_now)) { _, _ ->
                    openPlayStore(this, null)
                    if (required) {
                        finishAfterTransition()
                    }
                }
        if (!required) {
            builder.setNegativeButton(getString(R.string.skip), DismissClickListener)
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Checks for a matching activity first, because startActivity with no handler throws. NEW_TASK
     * allows a non-activity context. NO_HISTORY keeps the store screen off the back stack. The
     * toast uses this activity, not the passed context.
     */
    private fun openUri(context: Context, uri: Uri, failMsg: String?) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        val list = context.packageManager.queryIntentActivities(intent, 0)
        if (list.size > 0) {
            context.startActivity(intent)
        } else {
            if (failMsg != null) {
                Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show()
            }
        }
    }


    fun openPlayStore(ctx: Context, appPackageName: String?) {
        val packageName = appPackageName ?: ctx.packageName
        openUri(ctx, Uri.parse("market://details?id=$packageName"), "Play Store not found in your device")
    }

    /**
     * The positive button opens this app's system settings page so permissions can be granted
     * there. The negative button closes the app.
     */
    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this).setMessage(R.string.you_need_to_allow_permissions)
                .setPositiveButton("الذهاب إلى الإعدادات") { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                    startActivity(intent)
                }
                .setNegativeButton("إغلاق") { _, _ ->
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask()
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity()
                    } else {
                        finish()
                    }
                }
                .show()
    }

    /**
     * Manual refresh: OK opens UpdatingFragment regardless of the stored updated flag, and cancel
     * only closes.
     */
    private fun showUpdateDataDialog() {
        AlertDialog.Builder(this)
                .setTitle("رسالة تأكيد")
                .setMessage("تحديث بيانات التطبيق\n(المحافظات ,المديريات ,الباقات)")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val fragment = UpdatingFragment()
                    fragment.show(supportFragmentManager, "Updating_Fragment")
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for UPDATE_REQUEST_CODE are checked; any result other than RESULT_OK shows
        // the failure toast.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, "App update failed or canceled.", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        val language = LocaleHelper.getSavedLanguage(this)

        // Exactly one of the first two items is visible: item 0 when the saved language is not
        // Arabic, item 1 when it is. Their positions in menu_main must match this.
        menu.getItem(0).isVisible = language != LocaleHelper.arabicCode

        menu.getItem(1).isVisible = language == LocaleHelper.arabicCode

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_about -> Toast.makeText(this@MainActivity, getString(R.string.info_about) +
                    "2.1.5",
                    Toast.LENGTH_LONG).show()
            R.id.action_update_app_data -> showUpdateDataDialog()
            R.id.action_ar_language -> {
                LocaleHelper.setLanguage(this@MainActivity, LocaleHelper.arabicCode)
                // recreate() rebuilds the activity so the new locale's strings load, and onCreate
                // repeats the version check and permission request.
                recreate()
            }
            R.id.action_en_language -> {
                LocaleHelper.setLanguage(this@MainActivity, LocaleHelper.fallbackLanguage)
                recreate()
            }
            R.id.action_share -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // The share text is the string resource with the package name appended
                    // directly.
                    putExtra(Intent.EXTRA_TEXT, getString(R.string.text_msg_share) + packageName)
                    type = "text/plain"
                }
                startActivity(sendIntent)
            }
        }
        // The return value comes from super even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An interrupted request delivers empty arrays and is left unanswered.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty()) {
            val results = HashMap<String, Int>()
            // Prefilled as granted because only missing permissions were requested. If only CAMERA
            // was asked and granted, all four read granted and the flow proceeds.
            results[Manifest.permission.CALL_PHONE] = PackageManager.PERMISSION_GRANTED
            results[Manifest.permission.READ_PHONE_STATE] = PackageManager.PERMISSION_GRANTED
            results[Manifest.permission.SEND_SMS] = PackageManager.PERMISSION_GRANTED
            results[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED

            for (i in permissions.indices) {
                results[permissions[i]] = grantResults[i]
            }
            //Check for permission again
            val callPermission = results[Manifest.permission.CALL_PHONE]
            val phoneStatePermission = results[Manifest.permission.READ_PHONE_STATE]
            val smsPermission = results[Manifest.permission.SEND_SMS]
            val cameraPermission = results[Manifest.permission.CAMERA]

            // All four must be granted to mark permissions done and start the data download when
            // needed.
            if (callPermission != null && callPermission == PackageManager.PERMISSION_GRANTED
                    && smsPermission != null && smsPermission == PackageManager.PERMISSION_GRANTED
                    && phoneStatePermission != null && phoneStatePermission == PackageManager.PERMISSION_GRANTED
                    && cameraPermission != null && cameraPermission == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true
                if (!PreferenceStore(this).isAppDataUpdated())
                    UpdatingFragment().show(supportFragmentManager, "Updating_Fragment")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Rationale true for every permission means all can still be asked, so only a
                // toast shows. If any returns false, as after "don't ask again", the settings
                // dialog is offered. Neither path asks again here.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Toast.makeText(this, R.string.you_need_to_allow_permissions, Toast.LENGTH_LONG).show()
                } else {
                    showPermissionDeniedDialog()
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

}
