package com.belmelia.salesservices.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.belmelia.salesservices.entity.Contract

@Dao
interface ContractDao {
    @Query("SELECT * FROM ContractEntity")
    suspend fun getAllContracts(): List<Contract>

    /**
     * Returns the new rowid, which is the generated serial. With no conflict strategy, a clash
     * aborts the insert with an exception.
     */
    @Insert
    suspend fun insertContract(contract: Contract): Long

    @Query("SELECT * FROM ContractEntity WHERE status = '0'")
    suspend fun getPending(): List<Contract>

    @Query(
        "UPDATE contractentity SET sim=:sim, contractType=:type, note=:note, status=:status " +
                "WHERE serial = :serial")
    suspend fun updateContract(syncId: Int, identifier: String?, status: Int, statusError: String?, timeOut: Int)

    @Query("UPDATE ContractEntity SET sim = :sim, note = :note, contractType = :type, status = :status WHERE serial = :serial")
    suspend fun updateContractDetails(syncId: Int, identifier: String?, status: Int, statusError: String?, timeOut: Int)

    @Query("DELETE FROM ContractEntity WHERE serial = :serial")
    suspend fun deleteById(serial: Int)


    /**
     * Every filter is a LIKE pattern, so passing % matches any non-null value and a null column
     * never matches. SQLite's LIKE ignores case for ASCII letters.
     */
    @Query(
        "SELECT * FROM ContractEntity " +
                "WHERE identifier LIKE :identifier AND " +
                "sim LIKE :sim AND " +
                "firstName LIKE :firstName AND " +
                "lastName LIKE :lastName AND " +
                "city LIKE :city"
    )
    fun search(identifier: String, sim: String, firstName: String, lastName: String, city: String): LiveData<List<Contract>>

    /**
     * Returns at most 500 rows, newest serial first.
     */
    @Query("SELECT * FROM ContractEntity where status = :status ORDER by serial DESC LIMIT 500")
    fun getByStatus(status: String): LiveData<List<Contract>>

    @Query("SELECT * FROM ContractEntity WHERE serial = :id")
    suspend fun getById(id: Int): Contract

    /**
     * Keeps the row and changes only its status, unlike deleteById, which removes it.
     */
    @Query("UPDATE ContractEntity SET status = 4 WHERE serial = :id")
    suspend fun markDeleted(id: Int)

    @Query("DELETE FROM ContractEntity")
    suspend fun deleteAll()

}
