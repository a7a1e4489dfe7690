/*
 * Room row for a city, read from CityID and CityName JSON; the name, not the id, is the primary
 * key.
 */
package com.belmelia.salesservices.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

@Entity(tableName = "CityEntity")
class City(
    @SerializedName("CityID") @field:Json(name = "CityID") val cityId: Int,
    @PrimaryKey @SerializedName("CityName") @field:Json(name = "CityName") val cityName: String
)
