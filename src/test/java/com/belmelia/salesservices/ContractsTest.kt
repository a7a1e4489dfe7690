/*
 * Robolectric tests of the contracts list and the contract form against StandInServer. Each test
 * starts from a cleared database and a signed-in session, with SMS and camera already allowed.
 * Data goes in through AppRepository, and the screens are driven by clicks, touches and direct
 * listener calls. Results are read back from the database, the server's records, the SMS manager
 * shadow and the rows' status icons. The list syncs new contracts by itself when shown, so tests
 * that must see a contract unsynced stop the server first. Countdowns on rejected contracts are
 * run out by idling the looper past their end.
 */
package com.belmelia.salesservices

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.telephony.SmsManager
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.adapter.ContractAdapter
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.entity.Area
import com.belmelia.salesservices.entity.City
import com.belmelia.salesservices.entity.Contract
import com.belmelia.salesservices.entity.ServicePackage
import com.belmelia.salesservices.network.PreferenceStore
import com.belmelia.standin.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.util.Date
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ContractsTest {
    private val context = TestSupport.context
    private val repository get() = AppRepository(context)
    /**
     * One hour in milliseconds, used to set how long ago a status was given.
     */
    private val hour = 3600_000L

    @Before
    fun setUp() {
        TestSupport.clearDatabase()
        TestSupport.onWifi()
        TestSupport.startServer()
        TestSupport.signIn()
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Fills what the form needs: two cities, areas linked to their city (two to city 1, one to
     * city 2) and two packages. Marking the app data as updated is what lets a new contract be
     * opened at all. It also makes the sync send update "1".
     */
    private fun appData() = runBlocking {
        repository.updateCities(listOf(City(1, "Sanaa"), City(2, "Aden")))
        repository.updateAreas(listOf(Area(1, "Maeen"), Area(1, "Shuub"), Area(2, "Crater")))
        repository.updatePackages(listOf(ServicePackage(3, 1, 2, "تواصل", "Social 1 13", 1, 1, 500, 0, 0, 30, 800.0, 1, 1, 13),
            ServicePackage(2, 1, 1, "نت", "Net 2 12", 0, 0, 1024, 0, 0, 7, 500.0, 1, 2, 12)))
        PreferenceStore(context).setAppDataUpdated(true)
    }

    /**
     * Builds a stored contract in which only the SIM, the status, the identifier (the SIM unless
     * given), the time-out and the status date vary. A status of "0" is the one that waits for
     * sync.
     */
    private fun stored(sim: String, status: String, identifier: String = sim, timeOut: Int = 0, statusDate: Date? = null) =
        Contract(identifier, 0, sim, "Ali", "Saleh", "Ahmed", "Nasser", "Sanaa", "Maeen", "Street 1", Date(0), "M", "ش",
            "123", Date(0), "id.jpg", null, "contract.jpg", "1001", Date(), "967710000001", status, "", statusDate, timeOut, 2)

    /** Main menu → SIM sales → the contracts row, with a session. */
    private fun contractsScreen(): NewPrepaidActivationActivity {
        val sales = TestSupport.fromMainMenu(1).get()
        TestSupport.clickRow(sales.findViewById(R.id.rvSimSales), 0)
        val next = shadowOf(sales).nextStartedActivity
        assertEquals(NewPrepaidActivationActivity::class.java.name, next.component!!.className)
        // Idles so the list's first load from the database, and any sync it starts, have run
        // before the test looks.
        return Robolectric.buildActivity(NewPrepaidActivationActivity::class.java, next).setup().get().also { TestSupport.idle() }
    }

    /**
     * Lays the list out by hand in a 480 by 4000 area, tall enough for every row these tests
     * insert, so its children are the bound rows.
     */
    private fun rows(screen: Activity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_contracts)
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The status image's tag holds the mipmap id it shows, and the tests compare that id.
     */
    private fun View.icon() = findViewById<View>(R.id.ivSimStatus).tag

    /**
     * Plays the camera app. The test writes a 640 by 480 JPEG into the pictures folder under the
     * name the form put in EXTRA_OUTPUT and returns RESULT_OK. It then confirms the dialog the
     * form shows for the photo.
     */
    private fun photo(form: ContractActivity, view: Int) {
        form.findViewById<View>(view).performClick()
        val camera = shadowOf(form).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        ImageIO.write(BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
            File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!))
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null)
        TestSupport.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.OkBtn).performClick()
    }

    /**
     * The form is checked in steps. An empty save flags the SIM, a name with a digit is not kept,
     * and a birth date in 2020 is refused. A valid form still stays open until both photos exist.
     * Saving then finishes the form and sends an SMS whose star-separated text comes from the SIM,
     * full name, ID type and number, and city. It also stores the contract with the chosen area
     * and package and the session's POS code and phone.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photos for their thumbnails
    fun newContractFormIsCheckedThenSavedAndSent() {
        appData()
        val screen = contractsScreen()
        screen.findViewById<View>(R.id.fab).performClick()
        val form = Robolectric.buildActivity(ContractActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        TestSupport.idle()
        form.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(form.getString(R.string.error_field_required), form.findViewById<EditText>(R.id.etSim).error)

        val type = { id: Int, text: String -> form.findViewById<EditText>(id).setText(text) }
        type(R.id.etSim, "8996701234567890123")
        type(R.id.etFirstName, "Ali1")
        assertEquals("", form.findViewById<EditText>(R.id.etFirstName).text.toString())
        type(R.id.etFirstName, "Ali"); type(R.id.etMiddleName, "Saleh"); type(R.id.etThirdName, "Ahmed"); type(R.id.etLastName, "Nasser")
        val city = form.findViewById<AutoCompleteTextView>(R.id.tvCityAutoComplete)
        // The cities load asynchronously, so the test waits until both are in the adapter.
        TestSupport.waitUntil { city.adapter != null && city.adapter.count == 2 }
        city.setText("Sanaa", false)
        // setText with false neither filters nor selects anything, so the item click is fired
        // directly. Choosing Sanaa narrows the areas to those of city 1.
        city.onItemClickListener.onItemClick(ListView(form), city, 0, 0)
        val areas = form.findViewById<AutoCompleteTextView>(R.id.tvAreaAutoComplete).adapter
        assertEquals(listOf("Maeen", "Shuub"), (0 until areas.count).map { areas.getItem(it) })
        type(R.id.tvAreaAutoComplete, "Shuub"); type(R.id.etStreet, "Street 2"); type(R.id.etIdNo, "456")
        type(R.id.etBirthDate, "2020/01/01"); type(R.id.etIdIssueDate, "2015/03/04")
        val spinner = form.findViewById<Spinner>(R.id.spPackage)
        TestSupport.waitUntil { spinner.adapter?.count == 2 }
        // Position 1 has to be the package that the saved contract later shows as pkId 3.
        spinner.setSelection(1)
        form.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(form.getString(R.string.contract_error_date), form.findViewById<EditText>(R.id.etBirthDate).error)
        type(R.id.etBirthDate, "1990/05/20")
        form.findViewById<View>(R.id.btnSave).performClick()
        TestSupport.idle()
        assertTrue(!form.isFinishing)

        photo(form, R.id.ivIdPhoto)
        photo(form, R.id.ivContractPhoto)
        // The originals are removed once their compressed copies are in place.
        TestSupport.waitUntil { form.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.list()!!.map { it.substringBefore('_') } == listOf("contract", "contract") }
        val thumbnail = form.findViewById<ImageView>(R.id.ivIdPhoto).drawable
        assertEquals(640 to 480, thumbnail.intrinsicWidth to thumbnail.intrinsicHeight)
        form.findViewById<View>(R.id.btnSave).performClick()
        TestSupport.waitUntil { form.isFinishing }

        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("9877", sms.destinationAddress)
        assertEquals("8996701234567890123*Ali Saleh Ahmed Nasser*ش456*Sanaa", sms.text)
        // The list screen may already have synced it, so it is new or in process.
        val saved = runBlocking { repository.getContractsToCheck() }.single()
        assertEquals(listOf("Shuub", 3, "1001", "967710000001"), listOf(saved.area, saved.pkId, saved.posCode, saved.posPhoneSim))
        assertTrue(File(saved.idPhoto).exists() && File(saved.contractPhoto).exists())
    }

    @Test
    fun newContractsWaitForTheAppData() {
        val screen = contractsScreen()
        screen.findViewById<View>(R.id.fab).performClick()
        TestSupport.idle()
        assertTrue(shadowOf(screen).nextStartedActivity?.component?.className != ContractActivity::class.java.name)
        assertTrue(screen.supportFragmentManager.findFragmentByTag("Updating_Fragment") != null)
    }

    /**
     * A row click passes the row's id as "_id". Saving an edit stores the contract anew. One
     * contract then waits for sync with the new street and the same SIM, identifier and package,
     * and the old id finds nothing.
     */
    @Test
    fun editAStoredContract() {
        appData()
        val id = runBlocking { repository.insert(stored("8996701234567890123", "0").apply { pkId = 3 }).toInt() }
        StandInServer.stop() // the list's own sync waits for another time
        val screen = contractsScreen()
        TestSupport.waitUntil { rows(screen).size == 1 }
        rows(screen).single().performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(id, intent.getIntExtra("_id", 0))
        val form = Robolectric.buildActivity(ContractActivity::class.java, intent).setup().get()
        TestSupport.waitUntil { form.findViewById<EditText>(R.id.etSim).text.isNotEmpty() }
        // Only the length is compared, so this checks the date's format, not its value.
        assertEquals("1990/01/01".length, form.findViewById<EditText>(R.id.etIdIssueDate).text.length)
        form.findViewById<EditText>(R.id.etBirthDate).setText("1985/02/03")
        form.findViewById<EditText>(R.id.etIdIssueDate).setText("2010/02/03")
        form.findViewById<EditText>(R.id.etStreet).setText("Street 9")
        form.findViewById<View>(R.id.btnSave).performClick()
        TestSupport.waitUntil { form.isFinishing }
        val edited = runBlocking { repository.getContractsToSync() }.single()
        assertEquals(listOf("8996701234567890123", "Street 9", "8996701234567890123", 3),
            listOf(edited.sim, edited.street, edited.identifier, edited.pkId))
        assertNull(runBlocking { repository.getContractByID(id) })
    }

    /**
     * A and B differ only in syncId, and the server records A's contractType as "1" and B's as
     * "0". The server then approves A and rejects B with a message and 48. One manual check turns
     * the icons to approved and rejected. The rejected row shows its message and an expiry
     * countdown.
     */
    @Test
    fun syncAndCheckShowTheOperatorsAnswers() {
        runBlocking { repository.insert(stored("100", "0", "A").apply { syncId = 1 }); repository.insert(stored("101", "0", "B")) }
        val screen = contractsScreen()
        // New contracts are synced on their own when the list shows them.
        TestSupport.waitUntil { runBlocking { repository.getContractsToSync().isEmpty() } }
        assertEquals(listOf("A" to "1", "B" to "0"), StandInServer.contracts().map { it.identifier to it.data["contractType"].asString })
        TestSupport.waitUntil { rows(screen).all { it.icon() == R.mipmap.ic_sim_inprocess } }

        StandInServer.approve("A", "Active")
        StandInServer.reject("B", "ID photo unreadable", 48)
        screen.findViewById<View>(R.id.ivDoCheckOnce).performClick()
        TestSupport.waitUntil { rows(screen).map { it.icon() }.toSet() == setOf(R.mipmap.im_sim_approved, R.mipmap.im_sim_rejected) }
        val rejected = rows(screen).single { it.icon() == R.mipmap.im_sim_rejected }
        assertEquals("ID photo unreadable", rejected.text(R.id.tvRespMessage))
        assertEquals(View.VISIBLE, rejected.findViewById<View>(R.id.tvSimStatusExpire).visibility)
        assertEquals("Active", rows(screen).single { it.icon() == R.mipmap.im_sim_approved }.text(R.id.tvRespMessage))
    }

    /**
     * With the server stopped, the automatic sync fails. The Sync_Requests_Fragment dialog keeps
     * its OK button and shows text containing "Error", and the contract still waits for sync.
     */
    @Test
    fun aFailedSyncShowsTheError() {
        runBlocking { repository.insert(stored("100", "0")) }
        StandInServer.stop()
        val screen = contractsScreen()
        TestSupport.waitUntil { screen.supportFragmentManager.findFragmentByTag("Sync_Requests_Fragment") != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag("Sync_Requests_Fragment")!!.requireView()
        TestSupport.waitUntil { dialog.findViewById<View>(R.id.btnOkUpdatingWithError).visibility == View.VISIBLE }
        assertTrue(dialog.findViewById<TextView>(R.id.tvExecutionText).text.contains("Error"))
        assertEquals(1, runBlocking { repository.getContractsToSync() }.size)
    }

    /**
     * Contracts with statuses "1", "2" and a locked "3" (timeOut 9999) are filtered. The second
     * and fourth flags keep the approved and locked rows and hide the in-process marker. All flags
     * off empties the list and shows both hint texts. A search matches first names regardless of
     * case, and also part of the SIM. It shows its matches even with every filter off.
     */
    @Test
    fun filterAndSearchTheList() {
        runBlocking {
            repository.insert(stored("100", "1")); repository.insert(stored("101", "2"))
            repository.insert(stored("102", "3", timeOut = 9999).apply { firstName = "Huda" })
        }
        val screen = contractsScreen()
        TestSupport.waitUntil { rows(screen).size == 3 }
        screen.onFilter(false, true, false, true, false)
        TestSupport.waitUntil { rows(screen).size == 2 }
        assertEquals(setOf(R.mipmap.im_sim_approved, R.mipmap.im_sim_black), rows(screen).map { it.icon() }.toSet())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_selected_filter_sim_in_process).visibility)
        screen.onFilter(false, false, false, false, false)
        TestSupport.waitUntil { rows(screen).isEmpty() }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_select_contract_status).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_no_contracts).visibility)

        screen.onQueryTextSubmit("huda")
        TestSupport.waitUntil { rows(screen).size == 1 }
        assertEquals("102", rows(screen).single().text(R.id.tvSimCode))
        screen.onQueryTextSubmit("10")
        TestSupport.waitUntil { rows(screen).size == 3 }
    }

    /** Swipes a row right past the button and taps the delete button it uncovers. */
    private fun swipeAndTapDelete(list: RecyclerView, row: View) {
        val y = row.top + row.height / 2f
        val canvas = Canvas(Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888))
        val down = SystemClock.uptimeMillis()
        // All events share one down time so they form a single gesture. The x position moves while
        // y stays at the row's middle.
        fun touch(action: Int, x: Float) = list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // The list is drawn after each move and after release, as a screen would draw it, so the
        // swipe is carried out as drawn. The second tap, at x 60, falls on the uncovered delete
        // button.
        for (x in 40..400 step 40) { touch(MotionEvent.ACTION_MOVE, x.toFloat()); list.draw(canvas) }
        touch(MotionEvent.ACTION_UP, 400f)
        list.draw(canvas)
        touch(MotionEvent.ACTION_DOWN, 60f)
        touch(MotionEvent.ACTION_UP, 60f)
    }

    /**
     * "100" is approved. "101" ended its 24-hour time 25 hours ago. "102" has 48 hours, of which
     * 47 h 59 min have passed, so about a minute remains. After the swiped row is deleted, idling
     * 61 000 ms lets the countdown of "102" end. That locks it (timeOut 9999) together with the
     * expired "101" and "103", and every row turns black.
     */
    @Test
    fun deleteAndLockContracts() {
        StandInServer.stop()
        val (deleted, expired, running) = runBlocking {
            listOf(repository.insert(stored("100", "2")), repository.insert(stored("101", "3", timeOut = 24,
                statusDate = Date(System.currentTimeMillis() - 25 * hour))),
                repository.insert(stored("102", "3", timeOut = 48, statusDate = Date(System.currentTimeMillis() - 47 * hour - 59 * 60_000))))
                .map { it.toInt() }
        }
        val screen = contractsScreen()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_contracts)
        TestSupport.waitUntil { rows(screen).size == 3 }
        swipeAndTapDelete(list, rows(screen).single { it.text(R.id.tvSimCode) == "100" })
        // A new contract comes first in the list before OK is pressed.
        val added = runBlocking { repository.insert(stored("103", "3", timeOut = 24, statusDate = Date(System.currentTimeMillis() - 25 * hour))) }.toInt()
        TestSupport.waitUntil { rows(screen).size == 4 }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // OK removes the swiped contract even though a new row was added above it while the dialog
        // was open.
        TestSupport.waitUntil { runBlocking { repository.getContractByID(deleted) } == null }

        // A rejected contract whose time runs out is locked, and with it every expired one.
        TestSupport.idle(61_000)
        TestSupport.waitUntil { runBlocking { repository.getContractByID(running).timeOut } == 9999 }
        assertEquals(listOf(9999, 9999), runBlocking { listOf(expired, added).map { repository.getContractByID(it).timeOut } })
        TestSupport.waitUntil { rows(screen).all { it.icon() == R.mipmap.im_sim_black } }
    }

    /**
     * Each countdown here has about a minute left. Two actions must each stop the countdowns they
     * started: rebinding the first holder to an approved contract, and detaching the adapter from
     * the list. So no lock callback fires after 61 000 ms.
     */
    @Test
    fun aCountdownEndsWithItsRowAndWithTheList() {
        val locked = ArrayList<String>()
        val adapter = ContractAdapter { contract, title -> locked += "${contract.sim} $title" }
        val soon = Date(System.currentTimeMillis() - 47 * hour - 59 * 60_000)
        adapter.submitList(listOf(stored("100", "3", timeOut = 48, statusDate = soon), stored("101", "2"),
            stored("102", "3", timeOut = 48, statusDate = soon)))
        val list = RecyclerView(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
            .apply { layoutManager = LinearLayoutManager(context) }
        val rows = List(3) { adapter.onCreateViewHolder(list, 0) }
        adapter.onBindViewHolder(rows[0], 0)
        adapter.onBindViewHolder(rows[0], 1) // scrolled: the row now shows an approved contract
        TestSupport.idle(61_000)
        adapter.onBindViewHolder(rows[1], 0)
        adapter.onBindViewHolder(rows[2], 2)
        adapter.onDetachedFromRecyclerView(list)
        TestSupport.idle(61_000)
        assertEquals(emptyList<String>(), locked)
    }

    /**
     * Help opens its fragment, and password change starts SRSChangePasswordActivity. Updating the
     * app data asks first and then shows the updating fragment. Logout clears the token and
     * finishes the screen.
     */
    @Test
    fun theMenuLogsOutAndOpensHelpAndPasswordChange() {
        val screen = contractsScreen()
        shadowOf(screen).clickMenuItem(R.id.action_help)
        TestSupport.idle()
        assertTrue(screen.supportFragmentManager.findFragmentByTag("fragment_contract_help") != null)
        shadowOf(screen).clickMenuItem(R.id.action_change_password)
        assertEquals(SRSChangePasswordActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        shadowOf(screen).clickMenuItem(R.id.action_update_app_data)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertTrue(screen.supportFragmentManager.findFragmentByTag("Updating_Fragment") != null)
        shadowOf(screen).clickMenuItem(R.id.action_logout)
        assertNull(PreferenceStore(context).getAccessToken())
        assertTrue(screen.isFinishing)
    }
}
