/*
 * Room access to AreaEntity: observe every row as LiveData, bulk-insert areas, and empty the
 * table.
 */
package com.belmelia.salesservices.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belmelia.salesservices.entity.Area

@Dao
interface AreaDao {
    @get:Query("SELECT * FROM AreaEntity")
    val all: LiveData<List<Area>>

    /**
     * Areas keep id 0 until insert, so each call adds new rows; run deleteAll first to avoid
     * duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(areas: List<Area>)

    @Query("DELETE FROM AreaEntity")
    suspend fun deleteAll()
}
