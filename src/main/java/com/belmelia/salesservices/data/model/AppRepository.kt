/*
 * Gives the rest of the app one suspend API over the contract, city, area and package tables.
 * Reads return either finished lists and rows or LiveData holders. Writes either patch single rows
 * or replace whole tables, and a replace clears the table before filling it again. All DAOs come
 * from one shared database object fetched when the repository is built.
 */
package com.belmelia.salesservices.data.model

import android.content.Context
import androidx.lifecycle.LiveData
import com.belmelia.salesservices.entity.Area
import com.belmelia.salesservices.entity.City
import com.belmelia.salesservices.entity.Contract
import com.belmelia.salesservices.entity.ServicePackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wraps the DAOs of the database from AppDatabase.getDatabase and moves each call onto
 * Dispatchers.IO.
 */
class AppRepository(private val context: Context) {
    /**
     * Fetched at construction, so every DAO field below comes from this same database object and
     * is reused by each call.
     */
    private val db = AppDatabase.getDatabase(context)
    private val contractDao = db.getContractDao()
    private val cityDao = db.getCityDao()
    private val areaDao = db.getAreaDao()

    private val settingDao = db.getSettingDao()

    private val packageDao = db.getPackageDao()


    suspend fun getAllSrsContracts(
        newFlag: String, sentFlag: String, approvedFlag: String, rejectedFlag: String, timeOutFlag: String
    ): LiveData<List<Contract>> {
        return withContext(Dispatchers.IO) {
            // The five flags reach getByStatus in this order; async followed at once by await runs
            // the query and waits, so the call returns only after the DAO has produced its
            // LiveData.
            async { contractDao.getByStatus(newFlag, sentFlag, approvedFlag, rejectedFlag, timeOutFlag) }.await()
        }
    }

    suspend fun getContractsToSync(): List<Contract> {
        return withContext(Dispatchers.IO) {
            // Unlike the LiveData reads, this returns a finished list, so the caller gets the
            // pending rows as they stand when the call runs.
            async { contractDao.getPending() }.await()
        }
    }

    suspend fun getContractsToCheck(): List<Contract> {
        return withContext(Dispatchers.IO) {
            async { contractDao.getAllContracts() }.await()
        }
    }

    suspend fun getAllCities(): LiveData<List<City>> {
        return withContext(Dispatchers.IO) {
            async { cityDao.all }.await()
        }
    }

    suspend fun getCityAreas(): LiveData<List<Area>> {
        return withContext(Dispatchers.IO) {
            async { areaDao.all }.await()
        }
    }

    suspend fun getAllSrsContractsSearch(text: String): LiveData<List<Contract>> {
        return withContext(Dispatchers.IO) {
            async { contractDao.search(text) }.await()
        }
    }

    suspend fun getAllPackages(): LiveData<List<ServicePackage>> {
        return withContext(Dispatchers.IO) {
            async { packageDao.all }.await()
        }
    }

    suspend fun getNFDPackages(): LiveData<List<ServicePackage>> {
        return withContext(Dispatchers.IO) {
            async { packageDao.allVisible }.await()
        }
    }

    suspend fun getPackage(id: Int): LiveData<ServicePackage> {
        return withContext(Dispatchers.IO) {
            async { packageDao.getById(id) }.await()
        }
    }

    suspend fun getContractByID(id: Int): Contract {
        return withContext(Dispatchers.IO) {
            async { contractDao.getById(id) }.await()
        }
    }


    suspend fun updateCities(cities: List<City>) {
        return withContext(Dispatchers.IO) {
            // withContext does not return until the launched child finishes, so the caller resumes
            // only after insertAll is done, and a failure inside it is rethrown to the caller.
            launch {
                cityDao.insertAll(cities)
            }
        }
    }

    suspend fun updateAreas(areas: List<Area>) {
        return withContext(Dispatchers.IO) {
            // deleteAll is awaited before insertAll starts, so the old areas are cleared first;
            // with an empty list the area table ends up empty.
            async {
                areaDao.deleteAll()
            }.await()
            launch {
                areaDao.insertAll(areas)
            }
        }
    }

    suspend fun insert(contract: Contract): Long {
        return withContext(Dispatchers.IO) {
            // Gives back the Long that insertContract returns for the new row.
            async {
                contractDao.insertContract(contract)
            }.await()
        }
    }


    suspend fun updatePackages(packages: List<ServicePackage>) {
        return withContext(Dispatchers.IO) {
            async {
                packageDao.deleteAll()
            }.await()
            // Same clear-then-fill order as updateAreas, applied to the package table.
            launch {
                packageDao.insertAll(packages)
            }
        }
    }


    suspend fun updateSyncedContracts(responses: List<SyncResponse>) {
        return withContext(Dispatchers.IO) {
            launch {
                // Runs one updateContract per response in list order; a response whose syncID is
                // null is written against id 0.
                responses.forEach { c ->
                    contractDao.updateContract(
                        c.syncID ?: 0,
                        c.Identifier,
                        c.StatusCode,
                        c.StatusMessage,
                        c.Timeout
                    )
                }
            }
        }
    }

    suspend fun updateCheckedContracts(responses: List<CheckResponse>?) {
        return withContext(Dispatchers.IO) {
            launch {
                // A null list updates nothing; a null Identifier, StatusCode, StatusMessage or
                // Timeout is written as "", 0, "" and 0 before the update.
                responses?.forEach { c ->
                    contractDao.updateContractDetails(
                        c.syncID,
                        c.Identifier ?: "",
                        c.StatusCode ?: 0,
                        c.StatusMessage ?: "",
                        c.Timeout ?: 0
                    )
                }
            }
        }
    }

    suspend fun deleteContract(id: Int) {
        return withContext(Dispatchers.IO) {
            // As with the other writes, this suspends until deleteById finishes, because
            // withContext waits for its launched child.
            launch {
                contractDao.deleteById(id)
            }
        }
    }

    suspend fun lockExpiredContracts() {
        return withContext(Dispatchers.IO) {
            launch {
                // Takes no id, so which rows count as expired is decided inside lockExpired.
                contractDao.lockExpired()
            }
        }
    }

    /**
     * Keeps the row and locks it, while deleteContract removes it.
     */
    suspend fun lockContract(id: Int) {
        return withContext(Dispatchers.IO) {
            launch {
                // The caller resumes only once lockById has completed for this id.
                contractDao.lockById(id)
            }
        }
    }
}
