/*
 * Room access to CityEntity: observe every city as LiveData and bulk-insert, where a repeated city
 * name replaces the stored row.
 */
package com.belmelia.salesservices.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belmelia.salesservices.entity.City

@Dao
interface CityDao {
    @get:Query("SELECT * FROM CityEntity")
    val all: LiveData<List<City>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(cities: List<City>)
}
