/*
 * Shows the locally stored contracts, filtered by five status flags kept in PreferenceStore, and
 * sends contracts that await a check to the server. onCreate builds the API client first. It sends
 * the user to registration or login when setup data or the access token is missing. Otherwise it
 * wires the buttons and starts a coroutine that queries the repository and observes the resulting
 * LiveData. observeContracts is the only path by which a list reaches the adapter. When the client
 * has no running calls, a list emission can open the sync dialog or start a silent check.
 * startCheck wraps the network call in a liveData block on IO. apiSession, apiService and
 * pendingSyncCount are shared, and the client is rebuilt whenever the pending count changes.
 */
package com.belmelia.salesservices

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.belmelia.salesservices.adapter.ContractAdapter
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.data.model.CheckRequest
import com.belmelia.salesservices.entity.Contract
import com.belmelia.salesservices.dialog.FilterDialog
import com.belmelia.salesservices.dialog.HelpDialog
import com.belmelia.salesservices.dialog.SyncRequestsFragment
import com.belmelia.salesservices.dialog.UpdatingFragment
import com.belmelia.salesservices.network.ApiClient
import com.belmelia.salesservices.network.ApiService
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.network.Resource
import com.belmelia.salesservices.network.ResourceStatus
import com.belmelia.salesservices.utility.ButtonsActions
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.ErrorResponse
import com.belmelia.salesservices.utility.SwipeToDeleteCallback
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * As the filter listener and the search listener, the activity replaces contractsList in both
 * callbacks and observes it again, so the adapter always shows the result of the most recent
 * filter change or submitted search.
 */
class NewPrepaidActivationActivity : BaseActivity(), FilterDialog.FilterListener, SearchView.OnQueryTextListener {
    /**
     * Read once in onCreate and used only to decide whether setup is complete; a null value sends
     * the user to RegisterActivity.
     */
    private var refreshToken : String? = null
    /**
     * Replaced by resetApiSession. Its OkHttp dispatcher's running-call count decides whether
     * observeContracts may start automatic work, and onDestroy cancels its calls.
     */
    private var apiSession : ApiClient? = null
    /**
     * Derived from apiSession and read by startCheck; while it is null, startCheck's LiveData
     * emits nothing.
     */
    private var apiService : ApiService? = null
    /**
     * Set to true only when the request with code 1 (SEND_SMS) is granted.
     */
    private var smsPermissionGranted = false
    /**
     * Each row click passes the contract and a title string to handleContractClick, which compares
     * that title with R.string.locked to choose between opening and locking.
     */
    private val contractsAdapter =
        ContractAdapter(object : Function2<Contract, String, Unit> {
            override fun invoke(contract: Contract, title: String) {
                handleContractClick(contract, title)
            }
        })
    /**
     * Assigned inside coroutines just before observeContracts reads it; reading it before the
     * first assignment throws UninitializedPropertyAccessException, so every caller assigns first.
     */
    private lateinit var contractsList: LiveData<List<Contract>>
    /**
     * The LiveData that currently has this activity's observer, kept so that the next
     * observeContracts call can detach it.
     */
    private var observedContractsList: LiveData<List<Contract>>? = null

    /**
     * Last pending count seen from DeviceUtils, seeded in onCreate. When a check finds a different
     * count it rebuilds the API client before sending; for example, a stored 2 and a current 3
     * trigger resetApiSession, then 3 is stored.
     */
    private var pendingSyncCount = 0
    /**
     * Starts true and is set to false only inside showSyncRequestsDialog, so observeContracts
     * opens the sync dialog by itself at most once per activity instance.
     */
    private var autoRefreshEnabled = true

    @SuppressLint("SetTextI18n")
    private fun showSyncRequestsDialog(){
        if (DeviceUtils.getPendingCount(this)>0) {
            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_syncing).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivDoSyncOnce).visibility = View.INVISIBLE
            // Turning this off keeps later list emissions in observeContracts from opening the
            // dialog again while this one is up.
            autoRefreshEnabled = false
            SyncRequestsFragment().show(supportFragmentManager, "Sync_Requests_Fragment")
            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_syncing).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.ivDoSyncOnce).visibility = View.VISIBLE
        }
    }

    /**
     * Called from onCreate and from both check paths when the pending count changes. The new
     * client is built from the activity context, and apiService is always derived from the current
     * client.
     */
    private fun resetApiSession(){
        // Cancel any calls still running on the previous client before replacing it
        apiSession?.httpClient?.dispatcher?.cancelAll()
        apiSession = ApiClient(this)
        apiService = apiSession?.createApiService()
    }
    /**
     * Only the access token is cleared. With setup data still stored, the next onCreate therefore
     * goes to NewLoginActivity rather than RegisterActivity. The superclass back handling is
     * called directly, so this class's back-animation override is skipped.
     */
    private fun logout(){
        PreferenceStore(this).clearAccessToken()
        super.onBackPressed()
    }
    /**
     * Does two separate things. With reloadContractsList true, it launches a coroutine that
     * rebuilds the query from the stored flags. It then always updates the five filter icons at
     * once, without waiting for that query.
     */
    private fun refreshContractStatusSelections(reloadContractsList: Boolean){
        lifecycleScope.launch {
            if(reloadContractsList){
                // Each flag becomes the string "1" or "0" for the repository query; getFlag is the
                // reader here, while the icons below use getFlagOrTrue, which counts an unset flag
                // as selected.
                val isNewContractsStatusChecked =
                    if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_new")){"1"}else{"0"}
                val isInProcessContractsStatusChecked =
                    if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_in_process")){"1"}else{"0"}
                val isApprovedContractsStatusChecked =
                    if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_approved")){"1"}else{"0"}
                val isRejectedContractsStatusChecked =
                    if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_rejected")){"1"}else{"0"}
                val isLockedContractsStatusChecked =
                    if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_locked")){"1"}else{"0"}

                // A new LiveData replaces the old one, and observeContracts must follow it so the
                // adapter is bound to the new query.
                contractsList = AppRepository(application).getAllSrsContracts(isNewContractsStatusChecked,isInProcessContractsStatusChecked,
                    isApprovedContractsStatusChecked,isRejectedContractsStatusChecked, isLockedContractsStatusChecked)
                observeContracts()
            }
        }
        // Starts false, and each selected status sets it to true. The "new" branch may set it back
        // to false only because it runs first. Example: all five flags false leaves it false, so
        // the hint asking the user to pick a status is shown.
        var anyStatusSelected = false
        if(PreferenceStore(this).getFlagOrTrue("filter_checkbox_new")){
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_gray).visibility = View.VISIBLE
            anyStatusSelected = true
        }else{
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_gray).visibility = View.GONE
            anyStatusSelected = false
        }
        if(PreferenceStore(this).getFlagOrTrue("filter_checkbox_in_process")){
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_in_process).visibility = View.VISIBLE
            anyStatusSelected = true
        }else{
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_in_process).visibility = View.GONE
        }
        if(PreferenceStore(this).getFlagOrTrue("filter_checkbox_approved")){
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_approved).visibility = View.VISIBLE
            anyStatusSelected = true
        }else{
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_approved).visibility = View.GONE
        }
        if(PreferenceStore(this).getFlagOrTrue("filter_checkbox_rejected")){
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_rejected).visibility = View.VISIBLE
            anyStatusSelected = true
        }else{
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_rejected).visibility = View.GONE
        }
        if(PreferenceStore(this).getFlagOrTrue("filter_checkbox_locked")){
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_locked).visibility = View.VISIBLE
            anyStatusSelected = true
        }else{
            findViewById<AppCompatImageView>(R.id.iv_selected_filter_sim_locked).visibility = View.GONE
        }
        if(!anyStatusSelected){
            findViewById<TextView>(R.id.tv_select_contract_status).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_select_contract_status).visibility = View.GONE
        }

    }
    /**
     * Reads contractsList into a local value so the observer is bound to the list current at call
     * time, even if another coroutine reassigns the field right after.
     */
    private fun observeContracts(){
        val contractsListObject = contractsList
        // The previous query's observer is dropped, so only the new list reaches the adapter.
        observedContractsList?.removeObservers(this)
        observedContractsList = contractsListObject

        // On each emission: an empty list only shows the empty-state text. A non-empty list may
        // also start automatic work. Both automatic paths require a non-null client whose
        // dispatcher has zero running calls, so they never start while a request is already in
        // flight.
        contractsListObject.observe(this, Observer {
            // A fresh copy is submitted each time because ListAdapter ignores a submit of the same
            // list instance, which would skip diffing.
            contractsAdapter.submitList(it.toList())
            if(it.isEmpty()) {
                findViewById<TextView>(R.id.tv_no_contracts).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tv_no_contracts).visibility = View.GONE

                // 👇 كشف وجود عقود لم يُتحقق منها بعد
                val hasUncheckedContracts = it.toList().any { contract -> contract.status == "0" }
                if (hasUncheckedContracts && autoRefreshEnabled) {
                    val dispatcher = apiSession?.httpClient?.dispatcher
                    if (dispatcher != null && dispatcher.runningCallsCount() == 0) {
                        showSyncRequestsDialog()
                    }
                }
                // Status "0" goes to the sync dialog above; any status other than "0", "1" or "3"
                // leads to a silent check. Example: statuses ["1","2"] give false above and true
                // here, so doCheckSilent runs if the client is idle.
                val hasOtherStatusContracts = it.toList().any { contract -> contract.status != "0" &&  contract.status != "1" && contract.status != "3"}
                if(hasOtherStatusContracts) {
                    val dispatcher = apiSession?.httpClient?.dispatcher
                    if (dispatcher != null && dispatcher.runningCallsCount() == 0) {
                        doCheckSilent()
                    }
                }
            }
        })
    }
    @SuppressLint("SetTextI18n")
    private fun doCheckSilent() {
        val pendingCountAfter = DeviceUtils.getPendingCount(this)
        if (pendingCountAfter > 0) {
            if(pendingCountAfter != pendingSyncCount){
                resetApiSession()
                pendingSyncCount = pendingCountAfter
            }
            lifecycleScope.launch {
                // The async result is awaited at once, so the query finishes before mapping; a
                // null or empty result ends the coroutine without building a request.
                val contractsToCheck = async { AppRepository(this@NewPrepaidActivationActivity).getContractsToCheck() }.await()
                if (contractsToCheck.isNullOrEmpty()) return@launch
                // Every contract to check becomes one CheckRequest, and all of them go to the
                // server in a single batch call.
                val checkDataList = contractsToCheck.map { it.toRecord() }
                // The liveData block starts when this lifecycle-bound observer becomes active, and
                // it is cancelled with the activity's lifecycle.
                startCheck(checkDataList, this@NewPrepaidActivationActivity).observe(this@NewPrepaidActivationActivity, StatusChangeListener)
            }
        }
    }
    private fun showFilterDialog() = FilterDialog.newInstance()
        .show(supportFragmentManager, "fragment_filter_contract")
    private fun showHelpDialog() = HelpDialog.newInstance()
        .show(supportFragmentManager, "fragment_contract_help")
    /**
     * UpdatingFragment is shown only after OK; Cancel just closes the dialog with no action.
     */
    private fun showUpdateConfirmDialog() {
        val message = "تحديث بيانات التطبيق\n(المحافظات ,المديريات ,الباقات)"
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("رسالة تأكيد")
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener {
                    _, _ -> UpdatingFragment().show(supportFragmentManager, "Updating_Fragment")
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
    /**
     * Opens the contract only when its status is "0", or when its status is "3" with statusCode not equal
     * to 9999 and the title not equal to "locked". For example, status "3" with statusCode 9999 does
     * nothing. A click with the "locked" title never opens the contract; it only locks it.
     */
    private fun handleContractClick(contract: Contract, title: String) {
        // The number compared is contract.timeOut. Status "0" makes the whole condition false, so
        // such a contract opens whatever the title. Example: status "3", timeOut 9999 returns
        // here. Status "3", timeOut 5 and a non-locked title opens the contract.
        if(contract.status != "0" && (contract.status != "3" || contract.timeOut == 9999 || title == getString(R.string.locked))) {
            if (title == getString(R.string.locked)){
                lifecycleScope.launch {
                    // Both calls run in order in one coroutine: first the clicked contract by
                    // serial, then the repository's expired-contract pass.
                    AppRepository(application).lockContract(contract.serial)
                    AppRepository(application).lockExpiredContracts()
                }
            }
            return
        }
        val intent = Intent(this, ContractActivity::class.java)
            .putExtra("_id", contract.serial)
        startActivity(intent)
    }

    private fun openChangePassword() {
        val intent = Intent(applicationContext, SRSChangePasswordActivity::class.java)
        // The intent is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Emits nothing at all when apiService is null. Otherwise it emits LOADING followed by
     * exactly one SUCCESS or ERROR. It runs on Dispatchers.IO, so the network call and the
     * database update stay off the main thread.
     */
    private fun startCheck(checkRequests: List<CheckRequest>, context: Context): LiveData<Resource<String>> {
    return liveData(Dispatchers.IO) {
        // A local copy allows the smart cast and keeps the same service for the whole call, even
        // if resetApiSession swaps the field meanwhile.
        val apiService = apiService
        if (apiService != null) {

            // Observers of LOADING in doCheckOnce ignore the data and only switch the progress
            // views.
            emit(Resource.loading("0"))

            try {

                val response = apiService.checkItems(checkRequests)

                if (response.isSuccessful) {

                    val body = response.body()

                    // With a null body there is no database update, but SUCCESS is still emitted.
                    if (body != null) {
                        // this handles running in a background thread
                        AppRepository(context).updateCheckedContracts(body)
                    }

                    emit(Resource.success(""))

                } else {

                    val gson = GsonBuilder().create()

                    // If errorBody() is null, the !! throws, and the outer catch-all emits the
                    // "Error: " message instead.
                    val errorBody =
                        response.errorBody()!!.string()

                    // When the error body parses into ErrorResponse, the message is "code :
                    // message". When parsing fails, the inner catch builds "code : exception text
                    // : raw body", so the raw server reply is still shown.
                    try {
                        val errorResponse: ErrorResponse =
                            gson.fromJson(
                                errorBody,
                                ErrorResponse::class.java
                            )

                        emit(
                            Resource.error(
                                "${response.code()} : ${errorResponse.message}",
                                null
                            )
                        )
                    } catch (e: Exception) {
                        // Hide the server hosts in the error text shown to the user
                        val exceptionMessage = e.message.toString()
                            .replace(apiSession?.serverHost ?: "Host", "Host")
                            .replace(apiSession?.connectionAddress ?: "Host", "Host")
                        emit(
                            Resource.error(
                                "${response.code()} : $exceptionMessage : $errorBody",
                                null
                            )
                        )
                    }
                }

            } catch (e: SocketTimeoutException) {
                // The specific network exceptions are caught before the general Exception; each
                // one yields a fixed message that names its class.
                emit(Resource.error("SocketTimeoutException مشكلة في الاتصال\n يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null))
            } catch (e: SocketException) {
                emit(Resource.error("SocketException مشكلة في الاتصال\n يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null))
            } catch (e: UnknownHostException) {
                emit(Resource.error("UnknownHostException مشكلة في الاتصال\n يرجى إعادة المحاولة\nتأكد من الإعدادات WiFi / APN", null))
            } catch (exception: Exception) {
                // Any other failure, including one thrown by the repository update, ends as a
                // single ERROR carrying its localized message.
                emit(
                    Resource.error(
                        "Error: ${exception.localizedMessage}",
                        null
                    )
                )
            }
        }
    }
    }

    @SuppressLint("SetTextI18n")
    private fun doCheckOnce() {
        val pendingCountAfter = DeviceUtils.getPendingCount(this)
        if (pendingCountAfter > 0) {
            if(pendingCountAfter != pendingSyncCount){
                resetApiSession()
                pendingSyncCount = pendingCountAfter
            }
            lifecycleScope.launch {
                val contractsToCheck = async { AppRepository(this@NewPrepaidActivationActivity).getContractsToCheck() }.await()
                if (contractsToCheck.isNullOrEmpty()) return@launch
                val checkDataList = contractsToCheck.map { it.toRecord() }
                // Each click creates a new LiveData with its own observer, so the views follow the
                // request that the click started.
                startCheck(checkDataList, this@NewPrepaidActivationActivity).observe(this@NewPrepaidActivationActivity, Observer {
                    when (it.status) {
                        ResourceStatus.LOADING -> {
                            findViewById<TextView>(R.id.tv_http_error).text = ""
                            findViewById<TextView>(R.id.tv_http_error).visibility = View.GONE
                            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_checking).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivDoCheckOnce).visibility = View.INVISIBLE
                        }
                        ResourceStatus.SUCCESS -> {
                            findViewById<TextView>(R.id.tv_http_error).text = ""
                            findViewById<TextView>(R.id.tv_http_error).visibility = View.GONE
                            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_checking).visibility = View.INVISIBLE
                            findViewById<AppCompatImageView>(R.id.ivDoCheckOnce).setImageResource(R.drawable.ic_outline_check_24)
                            findViewById<AppCompatImageView>(R.id.ivDoCheckOnce).visibility = View.VISIBLE
                        }
                        ResourceStatus.ERROR -> {
                            findViewById<TextView>(R.id.tv_http_error).text = it.msg
                            findViewById<TextView>(R.id.tv_http_error).visibility = View.VISIBLE
                            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_checking).visibility = View.INVISIBLE
                            findViewById<AppCompatImageView>(R.id.ivDoCheckOnce).setImageResource(R.drawable.ic_outline__failed_check_24)
                            findViewById<AppCompatImageView>(R.id.ivDoCheckOnce).visibility = View.VISIBLE
                        }
                    }
                })
            }
        } else {
            findViewById<TextView>(R.id.tv_http_error).text = getString(R.string.check_connection)
            findViewById<TextView>(R.id.tv_http_error).visibility = View.VISIBLE
        }
    }

    /**
     * Each argument is unwrapped with !!, so a null from the dialog throws NullPointerException
     * before anything is stored. The arguments are not in storage order: approved, rejected,
     * locked and in-process follow new. After all five writes, the list is reloaded and the icons
     * are redrawn.
     */
    override fun onFilter(isNewContractsChecked: Boolean?, isApprovedContractsStatusChecked: Boolean?,
                          isRejectedContractsStatusChecked: Boolean?, isLockedContractsStatusChecked: Boolean?,
                          isInProcessContractsStatusChecked: Boolean?) {
        PreferenceStore(this).putBoolean("filter_checkbox_new",isNewContractsChecked!!)
        PreferenceStore(this).putBoolean("filter_checkbox_approved",isApprovedContractsStatusChecked!!)
        PreferenceStore(this).putBoolean("filter_checkbox_rejected",isRejectedContractsStatusChecked!!)
        PreferenceStore(this).putBoolean("filter_checkbox_locked",isLockedContractsStatusChecked!!)
        PreferenceStore(this).putBoolean("filter_checkbox_in_process",isInProcessContractsStatusChecked!!)
        refreshContractStatusSelections(true)
    }

    /**
     * The list becomes the repository's search result for the query, replacing the filtered query
     * until the next filter change. Returning true marks the submit as handled by this listener.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        lifecycleScope.launch {
            contractsList = AppRepository(application).getAllSrsContractsSearch(query)
            observeContracts()
        }
        return true
    }

    override fun onQueryTextChange(query: String): Boolean {
        // Returning false leaves typing to SearchView; only a submit runs a query.
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the same exit animation as the toolbar's home button.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_prepaid_activation)

        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply{
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(false)
        }
        // Must run before apiSession.baseUrl is read below, because the client is created here.
        resetApiSession()

        // Seeding the count means the first check rebuilds the client only if the pending count
        // changed after launch.
        pendingSyncCount = DeviceUtils.getPendingCount(this)
        refreshToken = PreferenceStore(this).getRefreshToken()
        val apiBaseUrl = apiSession?.baseUrl
        val userPhone = PreferenceStore(this).getPosGsm()
        val apiAccessToken  = PreferenceStore(this).getAccessToken()
        // ✅ إذا لم تكن بيانات التهيئة موجودة نرسل المستخدم لصفحة التهيئة
        if ((userPhone == null)or(refreshToken == null)or(apiBaseUrl == null)) {
            val intent = Intent(applicationContext, RegisterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("CallbackClass","NewPrepaidActivationActivity")
            startActivity(intent)
            finish()
            return
        }

        // Setup data is present but there is no access token, as after logout, so the login screen
        // is opened with the same callback extra.
        if(apiAccessToken == null) {
            //Check activity login
            val intent = Intent(applicationContext, NewLoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("CallbackClass","NewPrepaidActivationActivity")
            startActivity(intent)
            finish()
            return
        }
        findViewById<AppCompatImageView>(R.id.ivDoCheckOnce).setOnClickListener { view ->
            view?.let{
                doCheckOnce()
            }
        }
        findViewById<AppCompatImageView>(R.id.ivDoSyncOnce).setOnClickListener { view ->
            view?.let{
                showSyncRequestsDialog()
            }
        }
        findViewById<LinearLayout>(R.id.filter_layout).setOnClickListener {
            showFilterDialog()
        }

        findViewById<ExtendedFloatingActionButton>(R.id.fab).setOnClickListener {
            // Until app data is updated, the FAB runs the update instead of opening a blank
            // contract.
            if(!PreferenceStore(this).isAppDataUpdated()) {
                UpdatingFragment().show(supportFragmentManager, "Updating_Fragment")
            }else {
                startActivity(Intent(this, ContractActivity::class.java))
            }
        }

        // On first launch no filter flag has been stored yet. Calling onFilter with all five true
        // stores them and reloads the list with every status. Later launches only redraw the
        // icons. This runs before the list query below, so that query reads the stored flags.
        if(!PreferenceStore(this).isSet("filter_checkbox_new")) {
            onFilter(true,true,true,true,true)
        }
        else{
            refreshContractStatusSelections(false)
        }
        // Builds the same filtered query as refreshContractStatusSelections. On first launch
        // onFilter launches a similar coroutine, and whichever calls observeContracts last keeps
        // the only attached observer.
        lifecycleScope.launch {

            val isNewContractsStatusChecked =
                if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_new")){"1"}else{"0"}
            val isInProcessContractsStatusChecked =
                if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_in_process")){"1"}else{"0"}
            val isApprovedContractsStatusChecked =
                if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_approved")){"1"}else{"0"}
            val isRejectedContractsStatusChecked =
                if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_rejected")){"1"}else{"0"}
            val isLockedContractsStatusChecked =
                if(PreferenceStore(this@NewPrepaidActivationActivity).getFlag("filter_checkbox_locked")){"1"}else{"0"}

            contractsList = AppRepository(application).getAllSrsContracts(isNewContractsStatusChecked,
                isInProcessContractsStatusChecked,
                isApprovedContractsStatusChecked, isRejectedContractsStatusChecked,
                isLockedContractsStatusChecked)
            observeContracts()
            // The adapter is attached after the observer is set; submitList works on the adapter
            // alone, so an early emission is not lost.
            findViewById<RecyclerView>(R.id.recycler_view_contracts).apply {
                layoutManager = LinearLayoutManager(this@NewPrepaidActivationActivity)
                setHasFixedSize(true)
                adapter = contractsAdapter
            }
            //Swipe to delete
            val buttonsActions = object : ButtonsActions() {
                override fun onDeleteClicked(position: Int) {
                    // setCancelable(false) below forces a choice between the two buttons.
                    val serial = contractsAdapter.currentList[position].serial
                    androidx.appcompat.app.AlertDialog.Builder(this@NewPrepaidActivationActivity).apply {
                        setMessage(getString(R.string.confirm_delete_contract))
                        setCancelable(false)
                        setPositiveButton(getString(R.string.dialog_btn_ok)) { _, _ ->
                            lifecycleScope.launch {
                                // The contract is the one of the swiped row, even if the list
                                // changed before OK was pressed.
                                AppRepository(application).deleteContract(serial)
                            }
                            // The toast is shown at once and does not wait for the delete
                            // coroutine to finish.
                            Toast.makeText(
                                this@NewPrepaidActivationActivity,
                                R.string.contract_deleted,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        setNegativeButton(getString(R.string.dialog_btn_cancel), NoOpDialogClickListener)
                    }.show()
                }
            }
            // The same callback instance drives both swiping and, through SwipeItemDecoration,
            // drawing the row buttons, so both share its state.
            val swipeToDeleteCallback = SwipeToDeleteCallback(this@NewPrepaidActivationActivity, buttonsActions)
            ItemTouchHelper(swipeToDeleteCallback)
            .attachToRecyclerView(findViewById(R.id.recycler_view_contracts))
            //scrolling FAB

            findViewById<RecyclerView>(R.id.recycler_view_contracts).addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // A negative dY (scrolling up) extends the FAB only when isShown is false; a
                // positive dY shrinks it only when isShown is true; a dY of 0 changes nothing.
                override fun onScrolled(recV: RecyclerView, dX: Int, dY: Int) {
                    // Scrolling up
                    if (dY < 0) {
                        if (!findViewById<ExtendedFloatingActionButton>(R.id.fab).isShown) {
                            findViewById<ExtendedFloatingActionButton>(R.id.fab).extend()
                        }
                        // Scrolling down
                    } else if (dY > 0) {
                        // Shrink fab
                        if (findViewById<ExtendedFloatingActionButton>(R.id.fab).isShown) {
                            findViewById<ExtendedFloatingActionButton>(R.id.fab).shrink()
                        }
                    }
                    super.onScrolled(recV, dX, dY)
                }
            })
            //end scrolling FAB
            findViewById<RecyclerView>(R.id.recycler_view_contracts).addItemDecoration(SwipeItemDecoration(swipeToDeleteCallback))
        }//end of global creation coroutine

        // The version label is a fixed literal, not read from the package.
        findViewById<TextView>(R.id.tvVersionCode).text = "2.1.5"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_contracts, menu)
        val item = menu.findItem(R.id.action_search)
        // The cast throws ClassCastException unless the menu declares the androidx SearchView as
        // this item's action view.
        val searchView =
            item.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels whatever the current client still has queued or running once the activity is
        // gone.
        apiSession?.httpClient?.dispatcher?.cancelAll()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            // The toolbar's up button finishes with the same animation as back, leaving the
            // activity in a single step.
            finish()
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
            true
        }
        R.id.action_update_app_data -> { showUpdateConfirmDialog();true}
        R.id.action_logout -> {logout();true}
        R.id.action_change_password -> { openChangePassword();true }
        R.id.action_help -> { showHelpDialog(); true }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * A single shared observer whose branches are all empty; doCheckSilent uses it so that a
     * background check changes no views, and it can observe many LiveData objects at once.
     */
    private object StatusChangeListener : Observer<Resource<String>> {
        override fun onChanged(it: Resource<String>) {
            when (it.status) {
                ResourceStatus.LOADING -> {}
                ResourceStatus.SUCCESS -> {}
                ResourceStatus.ERROR -> {}
            }
        }
    }

    class SwipeItemDecoration(private val swipeCallback: SwipeToDeleteCallback) :
        RecyclerView.ItemDecoration() {
        /**
         * ItemDecoration.onDraw draws beneath the item views, so the buttons the callback paints
         * appear behind a row as it slides away.
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            swipeCallback.drawButtons(c)
        }
    }
    private object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            /* noop */
        }
    }
    /**
     * Holds the latest request code so the camera retry asks again with the same code, and the
     * scanner result returns under it.
     */
    private var pendingRequestCode: Int = -1
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Request code 1 is the SEND_SMS request. Every other code is treated as a camera request,
        // and a grant launches BarcodeScannerActivity for a result under that code. A denial in
        // either case shows an indefinite Snackbar whose OK asks again.
        pendingRequestCode  = requestCode
        if(requestCode == 1){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                smsPermissionGranted = true
            } else {
                Snackbar.make(findViewById<View>(R.id.root_layout),
                    getString(R.string.msg_sms_permission_reason), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.dialog_btn_ok) {
                        ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.SEND_SMS),1)
                    }.show()
            }
        }
        else{
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(this, BarcodeScannerActivity::class.java), requestCode)
            } else {
                Snackbar.make(findViewById<View>(R.id.root_layout),
                    getString(R.string.msg_camera_permission_reason), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.dialog_btn_ok) {
                        ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.CAMERA),pendingRequestCode)
                    }.show()
            }
        }

    }

    companion object
}
