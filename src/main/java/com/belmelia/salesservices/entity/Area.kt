package com.belmelia.salesservices.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json

@Entity(tableName = "AreaEntity")
class Area(
    @field:Json(name = "CityID") val cityId: Int,
    @field:Json(name = "AreaName") val areaName: String
) {
    /**
     * Room assigns this key on insert. A value of 0 marks a row that is not yet stored.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0
}
