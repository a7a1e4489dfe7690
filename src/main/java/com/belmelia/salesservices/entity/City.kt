package com.belmelia.salesservices.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json

@Entity(tableName = "CityEntity")
class City(
    @field:Json(name = "CityID") val cityId: Int,
    @PrimaryKey @field:Json(name = "CityName") val cityName: String
)
