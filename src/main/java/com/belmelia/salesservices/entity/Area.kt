/*
 * Room row for an area, read from the JSON keys CityID and AreaName by Gson or Moshi; Room assigns
 * its id on insert.
 */
package com.belmelia.salesservices.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

@Entity(tableName = "AreaEntity")
class Area(
    @SerializedName("CityID") @field:Json(name = "CityID") val cityId: Int,
    @SerializedName("AreaName") @field:Json(name = "AreaName") val areaName: String
) {
    @PrimaryKey(autoGenerate = true)
    var id = 0
}
