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
     * Each flag equal to '1' adds the contracts of one status: new, sent, approved, rejected, and
     * rejected with the time-out 9999 (locked). Newest first.
     */
    @Query(
        "SELECT * FROM ContractEntity " +
                "WHERE (status = '0' AND :newFlag = '1') OR " +
                "(status = '1' AND :sentFlag = '1') OR " +
                "(status = '2' AND :approvedFlag = '1') OR " +
                "(status = '3' AND :rejectedFlag = '1') OR " +
                "(status = '3' AND :timeOutFlag = '1' AND timeOut = 9999) ORDER BY addDate DESC"
    )
    fun getByStatus(newFlag: String, sentFlag: String, approvedFlag: String, rejectedFlag: String, timeOutFlag: String): LiveData<List<Contract>>

    /**
     * Matches the text anywhere in the sim or in the full name, newest first.
     */
    @Query("SELECT * FROM ContractEntity WHERE sim LIKE '%' || :text || '%' OR firstName || ' ' || middleName || ' ' || thirdName || ' ' || lastName LIKE '%' || :text || '%' ORDER BY addDate DESC")
    fun search(text: String): LiveData<List<Contract>>

    @Query("SELECT * FROM ContractEntity WHERE serial = :id")
    suspend fun getById(id: Int): Contract

    /**
     * Keeps the row and sets its time-out to 9999, which locks it, unlike deleteById, which
     * removes it.
     */
    @Query("UPDATE ContractEntity SET timeOut = 9999 WHERE serial = :id")
    suspend fun lockById(id: Int)

    /**
     * Locks every rejected contract whose time-out, in whole days, has passed since its status
     * date.
     */
    @Query("UPDATE ContractEntity SET timeOut = 9999 WHERE status = '3' AND timeOut != 9999 AND statusDate <= (julianday(datetime('now', '-' || (timeOut / 24) || ' day')) - 2440587.5) * 86400000")
    suspend fun lockExpired()

}
