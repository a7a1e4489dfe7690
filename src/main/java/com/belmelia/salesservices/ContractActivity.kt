/*
 * Collects a customer contract (names, address, birth and ID data, a service package and three
 * photos), checks it, stores it through Room and then sends an SMS request. onCreate loads cities,
 * areas and packages from AppRepository as LiveData inside lifecycleScope. When the "_id" extra is
 * above 0, onCreate also fills the form from the stored contract. Photos go from takePhoto to the
 * camera, then onActivityResult, then ConfirmImageCropDialog, then onConfirm, which compresses the
 * image into the photoPaths slot picked by photoIndex. onSaveClicked checks the fields and builds
 * a Contract and message; saveContract stores them and, only on success, sends the SMS and
 * finishes. selectPackage runs from both the package observer and fillForm, since either the
 * packages or the contract may arrive first.
 */
package com.belmelia.salesservices

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.telephony.SmsManager
import android.text.InputFilter
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.entity.Area
import com.belmelia.salesservices.entity.City
import com.belmelia.salesservices.entity.Contract
import com.belmelia.salesservices.entity.ServicePackage
import com.belmelia.salesservices.dialog.ConfirmImageCropDialog
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.salesservices.utility.CustomDropDownAdapter
import com.belmelia.salesservices.utility.DeviceUtils
import com.belmelia.salesservices.utility.MaskTextWatcher
import androidx.core.content.ContextCompat
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.destination
import java.io.File
import java.util.Date
import java.util.UUID
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import androidx.room.withTransaction
import com.belmelia.salesservices.data.model.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContractActivity : BaseActivity(), ConfirmImageCropDialog.ConfirmListener {

    /**
     * Lets lambdas and coroutines refer to the activity where `this` would mean something else.
     */
    private val activity = this@ContractActivity
    private lateinit var appTypeface: Typeface
    /**
     * Assigned inside the coroutine started by onCreate; CityItemClickListener reads it, so it
     * depends on that assignment having run.
     */
    private lateinit var cityList: LiveData<List<City>>
    private lateinit var areaList: LiveData<List<Area>>
    /**
     * Rebuilt on every city pick; null until the first one.
     */
    private var areaAdapter: ArrayAdapter<String>? = null
    /**
     * Kept sorted by pkid. Spinner positions index this list directly, so spinner position i is
     * packages[i].
     */
    private val packages = mutableListOf<ServicePackage>()
    // Paths of the three compressed photos: ID front, ID back and the signed contract.
    private val photoPaths = arrayOfNulls<String>(3)
    /**
     * Slot 0, 1 or 2 of the photo being taken; written by takePhoto and read by onConfirm.
     */
    private var photoIndex = 0
    /**
     * Camera target file, from takePhoto until onConfirm clears it; a second confirm then returns
     * early.
     */
    private var takenPhoto: File? = null
    /**
     * Non-null only when editing; supplies the identifier to keep and the package to preselect.
     */
    private var editedContract: Contract? = null

    /**
     * On a city pick, builds the area suggestions for that city.
     */
    private inner class CityItemClickListener : AdapterView.OnItemClickListener {

        private inner class AreaSuggestionAdapter(private val areas: List<Area>,
                                                  context: Context,
                                                  resource: Int,
                                                  items: List<String>) : ArrayAdapter<String>(context, resource, items) {

            /**
             * Styles each row as 16sp accent-coloured text in the app font. Adding the two gravity
             * flags equals or-ing them, since they share no bits.
             */
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

                val view = super.getView(position, convertView, parent)
                val tv = view as TextView
                tv.textSize = 16f
                tv.setTextColor(ContextCompat.getColor(this@ContractActivity, R.color.colorAccent))
                tv.typeface = appTypeface
                tv.gravity = Gravity.START + Gravity.CENTER_VERTICAL
                return view
            }
        }

        override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            // Null if the area observer has not delivered yet; the previous areaAdapter, possibly
            // null, is then set.
            val allAreas = areaList.value
            allAreas?.let {
                val context = baseContext
                val cityAreas = mutableListOf<Area>()
                it.forEach { area ->
                    val cityId = area.cityId
                    // The city is found by the text in its box. With no matching name,
                    // selectedCity is null and only areas with cityId 0 match.
                    val selectedCityName = findViewById<AutoCompleteTextView>(R.id.tvCityAutoComplete).text.toString()
                    val selectedCity: City? = cityList.value?.firstOrNull { it.cityName == selectedCityName }
                    if (cityId == selectedCity?.cityId ?: 0)
                        cityAreas.add(area)
                }
                val areaListStrings = cityAreas.map { area -> area.areaName }
                // The suggestions shown are the names of cityAreas only.
                areaAdapter = AreaSuggestionAdapter(allAreas, context, android.R.layout.simple_dropdown_item_1line, areaListStrings)
            }
            // Focus then moves to the area box so the user can pick an area next.
            findViewById<AutoCompleteTextView>(R.id.tvAreaAutoComplete).setAdapter(areaAdapter)
            findViewById<AutoCompleteTextView>(R.id.tvAreaAutoComplete).requestFocus()
        }
    }

    /**
     * Shows the save error in a toast; must run on the main thread, hence the withContext call in
     * saveContract.
     */
    private class ContractSaveErrorHandler(private val activity: ContractActivity) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            Toast.makeText(activity, "Error Saving contract:\n ${exception.localizedMessage}", Toast.LENGTH_LONG).show()
        }

    }


    /**
     * Rejects an entire insertion if any character is neither a letter nor a space: returning ""
     * drops it, null keeps it. Example: pasting "Ann3" inserts nothing, while "Ann Marie" is
     * accepted.
     */
    private object LetterOnlyInputFilter : InputFilter {

        override fun filter(source: CharSequence,
                            start: Int,
                            end: Int,
                            dest: Spanned,
                            dstart: Int,
                            dend: Int): CharSequence? {
            for (i in start until end) {
                if (!Character.isLetter(source[i]) && !Character.isSpaceChar(source[i])) {
                    return ""
                }
            }
            return null
        }
    }

    /**
     * Orders by pkid; both values are cast to ServicePackage, so it suits only lists of that type.
     */
    class PackageIdComparator<T> : Comparator<T> {

        override fun compare(a: T, b: T): Int {
            val one = (a as ServicePackage).pkid
            val two = (b as ServicePackage).pkid
            return compareValues(one, two)
        }
    }

    /**
     * Does the database work on IO and awaits a Boolean. On failure the handler shows the error
     * and the form stays open so the user can try again.
     */
    private suspend fun saveContract(context: Context, contract: Contract, activity: ContractActivity, handler: CoroutineExceptionHandler, message: String) {
        val saved = coroutineScope {
            // The catch turns any exception into false, so await returns a value instead of
            // throwing.
            async(Dispatchers.IO + handler) {
                try {
                    // When editing an existing contract (id above 0), the old row is deleted
                    // before the new one is inserted, in one transaction. This leaves a single
                    // stored copy, and a failed insert keeps the old one.
                    AppDatabase.getDatabase(context).withTransaction {
                        if(activity.getContractId()>0){
                            AppRepository(context).deleteContract(activity.getContractId())
                        }
                        AppRepository(context).insert(contract)
                    }
                    true
                } catch (e: Exception) {
                    // Switches to Main because the handler shows a Toast.
                    withContext(Dispatchers.Main) { handler.handleException(coroutineContext, e) }
                    false
                }
            }.await()
        }
        // These steps run in the caller's context, the main-thread lifecycleScope from
        // onSaveClicked, so toasts and finish are allowed.
        if (saved) {
            activity.sendSmsMessage(message)
            Toast.makeText(context, "Contract Saved", Toast.LENGTH_LONG).show()
            activity.finish()
        }
    }

    /**
     * Compressor resizes toward the given width and height, writes a JPEG at the given quality to
     * destinationPath, and returns that file; the work runs on IO.
     */
    private suspend fun compressImage(activity: ContractActivity,
                                      path: String,
                                      imageWidth: Int,
                                      imageHeight: Int,
                                      imageQuality: Int, destinationPath: File): File = withContext(Dispatchers.IO) {
        Compressor.compress(activity, File(path)) {
            default(imageWidth, imageHeight, Bitmap.CompressFormat.JPEG, imageQuality)
            destination(destinationPath)
        }
    }

    // The contract being edited, or 0 for a new one.
    private fun getContractId(): Int = intent.getIntExtra("_id", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        appTypeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")

        // Assigning the array replaces any filters these four name fields already had.
        for (id in intArrayOf(R.id.etFirstName, R.id.etMiddleName, R.id.etThirdName, R.id.etLastName)) {
            findViewById<EditText>(id).filters = arrayOf<InputFilter>(LetterOnlyInputFilter)
        }
        // The mask follows the yyyy/MM/dd pattern that onSaveClicked validates.
        findViewById<EditText>(R.id.etBirthDate).addTextChangedListener(MaskTextWatcher("####/##/##"))
        findViewById<EditText>(R.id.etIdIssueDate).addTextChangedListener(MaskTextWatcher("####/##/##"))
        // fillForm selects an ID type by its index in this same array, so the two must stay in
        // step.
        findViewById<Spinner>(R.id.spIdType).adapter = ArrayAdapter(this,
            android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.data_id_types))
        val cityView = findViewById<AutoCompleteTextView>(R.id.tvCityAutoComplete)
        cityView.onItemClickListener = CityItemClickListener()

        // Runs on the main thread; each observer is tied to the activity's lifecycle.
        lifecycleScope.launch {
            val repository = AppRepository(activity)
            cityList = repository.getAllCities()
            areaList = repository.getCityAreas()
            // Observed so that its value is at hand when a city is picked.
            areaList.observe(activity) { }
            // The city suggestions are rebuilt on every emission of the list.
            cityList.observe(activity) { cities ->
                cityView.setAdapter(ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line,
                    cities.map { it.cityName }))
            }
            // Each emission replaces the list and the adapter, then selectPackage is applied
            // again.
            repository.getNFDPackages().observe(activity) { list ->
                packages.clear()
                packages.addAll(list.sortedWith(PackageIdComparator()))
                findViewById<Spinner>(R.id.spPackage).adapter = CustomDropDownAdapter(activity, packages)
                selectPackage()
            }
            if (getContractId() > 0) {
                // If no row is found, the form stays blank.
                repository.getContractByID(getContractId())?.let { fillForm(it) }
            }
        }
    }

    private fun fillForm(contract: Contract) {
        // Set first so that selectPackage, called at the end, can find the contract.
        editedContract = contract
        findViewById<EditText>(R.id.etSim).setText(contract.sim)
        findViewById<EditText>(R.id.etFirstName).setText(contract.firstName)
        findViewById<EditText>(R.id.etMiddleName).setText(contract.middleName)
        findViewById<EditText>(R.id.etThirdName).setText(contract.thirdName)
        findViewById<EditText>(R.id.etLastName).setText(contract.lastName)
        // Passing false sets the text without filtering, so no dropdown pops up.
        findViewById<AutoCompleteTextView>(R.id.tvCityAutoComplete).setText(contract.city, false)
        findViewById<AutoCompleteTextView>(R.id.tvAreaAutoComplete).setText(contract.area, false)
        findViewById<EditText>(R.id.etStreet).setText(contract.street)
        findViewById<EditText>(R.id.etBirthDate).setText(contract.formatDate(contract.birthDate, "yyyy/MM/dd"))
        // "F" selects female; any other value selects male.
        findViewById<RadioButton>(if (contract.sex == "F") R.id.rbFemale else R.id.rbMale).isChecked = true
        // An ID type missing from the array gives -1, which coerceAtLeast turns into the first
        // entry.
        findViewById<Spinner>(R.id.spIdType).setSelection(resources.getStringArray(R.array.data_id_types).indexOf(contract.idType).coerceAtLeast(0))
        findViewById<EditText>(R.id.etIdNo).setText(contract.idNo)
        findViewById<EditText>(R.id.etIdIssueDate).setText(contract.formatDate(contract.idIssueDate, "yyyy/MM/dd"))
        photoPaths[0] = contract.idPhoto
        photoPaths[1] = contract.idBackPhoto
        photoPaths[2] = contract.contractPhoto
        // Only slots with a stored path get an image.
        photoViews().forEachIndexed { i, view -> photoPaths[i]?.let { view.setImageURI(Uri.fromFile(File(it))) } }
        selectPackage()
    }

    // The edited contract's package, whichever of the contract and the packages comes first.
    private fun selectPackage() = editedContract?.let { contract ->
        findViewById<Spinner>(R.id.spPackage).setSelection(packages.indexOfFirst { it.pkid == contract.pkId }.coerceAtLeast(0))
    }

    /**
     * The order of these views matches photoPaths slots 0 to 2; takePhoto and onConfirm rely on
     * it.
     */
    private fun photoViews() = listOf<ImageView>(findViewById(R.id.ivIdPhoto), findViewById(R.id.ivIdBackPhoto), findViewById(R.id.ivContractPhoto))

    /**
     * Opens the camera app for the tapped photo; it writes the picture into a file of this app.
     */
    fun takePhoto(view: View) {
        // The tapped view's id gives its slot in photoViews.
        photoIndex = photoViews().indexOfFirst { it.id == view.id }
        val storageDir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)
        // Each capture gets a unique name such as photo_0_….jpg in the app's pictures directory.
        val file = File.createTempFile("photo_${photoIndex}_", ".jpg", storageDir)
        takenPhoto = file
        // The camera app receives a content URI with write permission, not a raw file path.
        val uri = DeviceUtils.FileUriHelper.getUriForFile(this, "$packageName.provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, PHOTO_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture leaves takenPhoto set until the next takePhoto replaces it.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            // The user's answer comes back through onConfirm.
            ConfirmImageCropDialog.newInstance().show(supportFragmentManager, "confirm_photo")
        }
    }

    /**
     * A confirmed photo is compressed next to the original, which is then removed.
     */
    override fun onConfirm(input: Boolean) {
        val original = takenPhoto ?: return
        takenPhoto = null
        if (!input) {
            original.delete()
            return
        }
        // Copied before launching, so a new takePhoto during compression cannot redirect this
        // result.
        val index = photoIndex
        lifecycleScope.launch {
            val compressed = compressImage(activity, original.absolutePath, 1024, 768, 75,
                File(original.parentFile, "contract_${UUID.randomUUID()}.jpg"))
            original.delete()
            photoPaths[index] = compressed.absolutePath
            photoViews()[index].setImageURI(Uri.fromFile(compressed))
        }
    }

    /**
     * Validates the form, then builds the contract and starts the save.
     */
    fun onSaveClicked(view: View) {
        val sim = findViewById<EditText>(R.id.etSim)
        val required = listOf(sim, findViewById(R.id.etFirstName), findViewById(R.id.etMiddleName),
            findViewById(R.id.etThirdName), findViewById(R.id.etLastName),
            findViewById<EditText>(R.id.tvCityAutoComplete), findViewById(R.id.tvAreaAutoComplete),
            findViewById(R.id.etStreet), findViewById(R.id.etIdNo))
        var focusView: View? = null
        // Walking the list in reverse leaves focusView at the first blank field in form order.
        // Example: if street and first name are blank, focus goes to first name.
        for (field in required.reversed()) {
            field.error = null
            if (field.text.isBlank()) {
                field.error = getString(R.string.error_field_required)
                focusView = field
            }
        }
        // Checked only when the SIM is not blank. It needs at least 19 characters and the prefix;
        // 18 characters fail.
        if (sim.error == null && (sim.text.length < 19 || !sim.text.startsWith(getString(R.string.prefix_sim)))) {
            sim.error = getString(R.string.error_invalid_sim)
            focusView = sim
        }
        val birthDate = findViewById<EditText>(R.id.etBirthDate)
        val issueDate = findViewById<EditText>(R.id.etIdIssueDate)
        birthDate.error = null
        issueDate.error = null
        if (!DeviceUtils.isValidDate(issueDate.text.toString(), "yyyy/MM/dd")) {
            issueDate.error = getString(R.string.contract_error_date)
            // The elvis operator keeps an earlier target, so focus goes to the first problem:
            // required fields, then SIM, issue date, birth date.
            focusView = focusView ?: issueDate
        }
        // Short-circuiting means the year is cut out only from a valid date.
        if (!DeviceUtils.isValidDate(birthDate.text.toString(), "yyyy/MM/dd") ||
            !DeviceUtils.isValidAge(birthDate.text.substring(0, 4).toInt())) {
            birthDate.error = getString(R.string.contract_error_date)
            focusView = focusView ?: birthDate
        }
        if (focusView != null) {
            focusView.requestFocus()
            return
        }
        // getOrNull turns an empty spinner's position of -1 into null.
        val pkg = packages.getOrNull(findViewById<Spinner>(R.id.spPackage).selectedItemPosition)
        if (pkg == null) {
            Toast.makeText(this, R.string.error_select_package, Toast.LENGTH_SHORT).show()
            return
        }
        // The ID front and contract photos are required; the back photo may be null.
        if (photoPaths[0] == null || photoPaths[2] == null) {
            Toast.makeText(this, R.string.contract_error_photos, Toast.LENGTH_SHORT).show()
            return
        }
        val text = { id: Int -> findViewById<EditText>(id).text.toString().trim() }
        val idType = findViewById<Spinner>(R.id.spIdType).selectedItem.toString()
        // The identifier is reused when editing and a new UUID is made otherwise.
        val contract = Contract(editedContract?.identifier ?: UUID.randomUUID().toString(), 0, text(R.id.etSim),
            text(R.id.etFirstName), text(R.id.etMiddleName), text(R.id.etThirdName), text(R.id.etLastName),
            text(R.id.tvCityAutoComplete), text(R.id.tvAreaAutoComplete), text(R.id.etStreet),
            DeviceUtils.parseDate(text(R.id.etBirthDate)),
            if (findViewById<RadioButton>(R.id.rbFemale).isChecked) "F" else "M",
            idType, text(R.id.etIdNo), DeviceUtils.parseDate(text(R.id.etIdIssueDate)),
            photoPaths[0]!!, photoPaths[1], photoPaths[2]!!,
            PreferenceStore(this).getPosCode() ?: "", Date(), PreferenceStore(this).getPosGsm(),
            "0", "", null, 0, pkg.pkid)
        // The activation request, in the form the prepaid activation screen sends to 9877.
        val message = contract.sim + '*' + "${contract.firstName} ${contract.middleName} ${contract.thirdName} ${contract.lastName}" +
                '*' + idType + contract.idNo + '*' + contract.city
        lifecycleScope.launch {
            // The activity serves as both the Context and the activity whose id and SMS are used.
            saveContract(activity, contract, activity, ContractSaveErrorHandler(activity), message)
        }
    }

    /**
     * Example: SIM S, names A B C D, ID type T, number 123 and city Q give "S*A B C D*T123*Q",
     * with the ID type and number joined directly.
     */
    private fun sendSmsMessage(message: String) {
        // Without SEND_SMS only a toast appears; the contract is already saved and the activity
        // still finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            // Null sent and delivery intents mean no delivery feedback comes back.
            SmsManager.getDefault().sendTextMessage("9877", null, message, null, null)
            Toast.makeText(this, R.string.msg_sms_request_sent, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, R.string.msg_sms_permission_reason, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The toolbar's up arrow closes the screen with the reverse animation.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        return true
    }

    companion object {
        /**
         * Pairs takePhoto's camera request with onActivityResult.
         */
        private const val PHOTO_REQUEST_CODE = 7
    }
}
