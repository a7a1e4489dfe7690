/*
 * Room access to PackageEntity: observe all packages, only the visible ones, or a single one by
 * pkid, plus bulk insert with replace and a full clear.
 */
package com.belmelia.salesservices.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belmelia.salesservices.entity.ServicePackage

@Dao
interface PackageDao {
    @get:Query("SELECT * FROM PackageEntity")
    val all: LiveData<List<ServicePackage>>

    @get:Query("SELECT * FROM PackageEntity WHERE posNfd = 1")
    val allVisible: LiveData<List<ServicePackage>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(packages: List<ServicePackage>)

    @Query("DELETE FROM PackageEntity")
    suspend fun deleteAll()

    /**
     * The LiveData holds the package with that pkid, or null when no row has it.
     */
    @Query("SELECT * FROM PackageEntity WHERE pkid = :id")
    fun getById(id: Int): LiveData<ServicePackage>
}
