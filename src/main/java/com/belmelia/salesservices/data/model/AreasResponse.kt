/*
 * Holds one city's ID and its list of Area entities, read from JSON by Gson or Moshi; areas may be
 * null.
 */
package com.belmelia.salesservices.data.model

import com.google.gson.annotations.SerializedName
import com.belmelia.salesservices.entity.Area
import com.squareup.moshi.Json

data class AreasResponse(

    @SerializedName("CityID")
    @Json(name = "CityID")
    var cityId: Int,

    @SerializedName("Areas")
    @Json(name = "Areas")
    var areas: List<Area>?
)
