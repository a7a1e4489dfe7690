/*
 * Exercises AppRepository against the Robolectric-backed database. It covers lookup tables and
 * packages, inserting and reading a contract, listing by status flags and by search, applying sync
 * and check responses, and deleting and locking. Every test starts from a database emptied by the
 * @Before hook. Contracts all come from one builder whose sim doubles as the identifier by
 * default. Each test therefore varies only the status, timeout, status date or name that the query
 * under test depends on.
 */
package com.belmelia.salesservices

import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.data.model.CheckResponse
import com.belmelia.salesservices.data.model.SyncResponse
import com.belmelia.salesservices.entity.Area
import com.belmelia.salesservices.entity.City
import com.belmelia.salesservices.entity.Contract
import com.belmelia.salesservices.entity.ServicePackage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * This is a getter rather than a stored value, so every use builds a new AppRepository. The
     * tests therefore rely only on the shared database and never on state held in a repository.
     */
    private val repository get() = AppRepository(TestSupport.context)

    @Before
    fun clear() = TestSupport.clearDatabase()

    /**
     * Status is a string code. A timeOut of 9999 is what the lock test below reads back as locked,
     * and statusDate is the moment the timeout counts from.
     */
    private fun contract(sim: String, status: String, identifier: String = sim, timeOut: Int = 0,
                         statusDate: Date? = null, name: String = "Ali") =
        Contract(identifier, 0, sim, name, "Saleh", "Ahmed", "Nasser", "Sanaa", "Maeen", "Street 1",
            Date(0), "M", "ش", "123", Date(0), "id.jpg", null, "contract.jpg", "P1", Date(), "967712345678",
            status, "", statusDate, timeOut, 7)

    /**
     * Returns the new row ids in argument order, which lets the tests destructure them.
     */
    private fun insert(vararg contracts: Contract) = runBlocking { contracts.map { repository.insert(it).toInt() } }

    private fun sims(list: List<Contract>) = list.map { it.sim }.sorted()

    /**
     * The five arguments are the new, in-process, approved, rejected and locked switches, each "1"
     * or "0". The result is sorted sims, so the row order of the query does not matter.
     */
    private fun flags(new: String, inProcess: String, approved: String, rejected: String, locked: String) =
        runBlocking { sims(repository.getAllSrsContracts(new, inProcess, approved, rejected, locked).await()) }

    @Test
    fun storesAndReadsAppDataAndContracts() = runBlocking {
        repository.updateCities(listOf(City(1, "Sanaa"), City(2, "Aden")))
        repository.updateAreas(listOf(Area(1, "Maeen"), Area(2, "Crater")))
        val visible = ServicePackage(11, 1, 1, "باقة", "Pack 3 4", 1, 0, 500, 10, 20, 30, 1000.0, 1, 3, 4)
        // Package 10 comes back only from getAllPackages and package 11 only from getNFDPackages,
        // so each query filters out the other.
        repository.updatePackages(listOf(ServicePackage(10, 1, 1, "a", "A 1 2", 0, 0, 0, 0, 0, 7, 200.0, 0, 1, 2), visible))
        assertEquals(listOf("Sanaa", "Aden"), repository.getAllCities().await().map { it.cityName })
        assertEquals(listOf(1 to "Maeen", 2 to "Crater"), repository.getCityAreas().await().map { it.cityId to it.areaName })
        assertEquals(listOf(10), repository.getAllPackages().await().map { it.pkid })
        assertEquals(listOf(visible), repository.getNFDPackages().await())
        assertEquals(visible, repository.getPackage(11).await())

        val stored = contract("8996701234567890123", "0")
        val id = repository.insert(stored).toInt()
        val read = repository.getContractByID(id)
        // The database assigns serial on insert. Copying it into the built contract lets the
        // equality check compare every other field.
        stored.serial = id
        assertEquals(stored, read)
    }

    @Test
    fun listsContractsByStatusFlagsAndSearch() {
        insert(contract("100", "0"), contract("101", "1"), contract("102", "2"), contract("103", "3"),
            contract("104", "3", timeOut = 9999, name = "Huda"))
        assertEquals(listOf("100", "101", "102", "103", "104"), flags("1", "1", "1", "1", "1"))
        // Status 0 and status 2 answer the new and approved switches.
        assertEquals(listOf("100", "102"), flags("1", "0", "1", "0", "0"))
        // Only 104 counts as locked. Contract 103 has the same status 3 but timeout 0, so it falls
        // under rejected instead.
        assertEquals(listOf("104"), flags("0", "0", "0", "0", "1"))
        assertEquals(emptyList<String>(), flags("0", "0", "0", "0", "0"))
        runBlocking {
            // "01" is a substring of sim 101 only. For the two-word query, every contract carries
            // Saleh, so the result is narrowed by Huda, which matches despite the lowercase query.
            assertEquals(listOf("101"), sims(repository.getAllSrsContractsSearch("01").await()))
            assertEquals(listOf("104"), sims(repository.getAllSrsContractsSearch("huda saleh").await()))
            // Only status 0 waits to be synced. For checking, every contract except status 2 is
            // returned, including the locked 104.
            assertEquals(listOf("100"), sims(repository.getContractsToSync()))
            assertEquals(listOf("100", "101", "103", "104"), sims(repository.getContractsToCheck()))
        }
    }

    @Test
    fun syncAndCheckResultsPassTheUpdateGuards() = runBlocking {
        val (newOne, other) = insert(contract("200", "0", "A"), contract("201", "0", "B"))
        // Responses are matched to contracts by identifier. A gets server id 5, status 1 and the
        // message, while B keeps status 0.
        repository.updateSyncedContracts(listOf(SyncResponse(5, "A", 1, "received", 0)))
        var a = repository.getContractByID(newOne)
        assertEquals(listOf(5, "1", "received"), listOf(a.syncId, a.status, a.statusError))
        assertEquals("0", repository.getContractByID(other).status)

        // The same status and message again changes nothing, and a check without a server id is ignored.
        repository.updateSyncedContracts(listOf(SyncResponse(6, "A", 1, "received", 0)))
        repository.updateCheckedContracts(listOf(CheckResponse(0, "A", 2, "approved", 0)))
        assertEquals(5, repository.getContractByID(newOne).syncId)
        assertEquals("1", repository.getContractByID(newOne).status)

        // A check carrying server id 5 and a new status updates status, message and timeout
        // together. toRecord carries the syncId over.
        repository.updateCheckedContracts(listOf(CheckResponse(5, "A", 3, "photo unclear", 48)))
        a = repository.getContractByID(newOne)
        assertEquals(listOf("3", "photo unclear", 48), listOf(a.status, a.statusError, a.timeOut))
        assertEquals(5, a.toRecord().syncId)
    }

    @Test
    fun deletesAndLocksContracts() = runBlocking {
        // Milliseconds in one hour.
        val hour = 3600_000L
        // Worked case: 302 was set 25 hours ago with a 24-hour timeout, so it has expired. 303 has
        // the same age but a 48-hour timeout, so it keeps running. 301 has no status date and is
        // locked directly.
        val (deleted, locked, expired, running) = insert(contract("300", "0"), contract("301", "3", timeOut = 48),
            contract("302", "3", timeOut = 24, statusDate = Date(System.currentTimeMillis() - 25 * hour)),
            contract("303", "3", timeOut = 48, statusDate = Date(System.currentTimeMillis() - 25 * hour)))
        repository.deleteContract(deleted)
        assertNull(repository.getContractByID(deleted))
        repository.lockContract(locked)
        repository.lockExpiredContracts()
        // Locking writes timeOut 9999, while the still-running contract keeps its 48.
        assertEquals(listOf(9999, 9999, 48), listOf(locked, expired, running).map { repository.getContractByID(it).timeOut })
    }
}
