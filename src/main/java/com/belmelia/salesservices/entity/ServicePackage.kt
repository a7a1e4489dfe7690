/*
 * Room row for one service package, keyed by pkid and filled from JSON keys that begin with p_, by
 * Gson or Moshi. PackageDao's visible query keeps only rows whose posNfd is 1. A no-argument
 * constructor gives a package with zero numbers and empty names. equals and hashCode compare all
 * fifteen fields, so two packages with the same pkid but any other difference are unequal.
 */
package com.belmelia.salesservices.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * Columns take the Kotlin property names, such as posNfd and pkid, which PackageDao's queries use,
 * while JSON uses the p_ keys.
 */
@Entity(tableName = "PackageEntity")
class ServicePackage(
        @PrimaryKey
        @SerializedName("p_pkid") @field:Json(name = "p_pkid") var pkid: Int,
        @SerializedName("p_type") @field:Json(name = "p_type") var type: Int,
        @SerializedName("p_subtype") @field:Json(name = "p_subtype") var subtype: Int,
        @SerializedName("p_name_ar") @field:Json(name = "p_name_ar") var nameAr: String,
        @SerializedName("p_name_en") @field:Json(name = "p_name_en") var nameEn: String,
        @SerializedName("p_whatsapp") @field:Json(name = "p_whatsapp") var whatsapp: Int,
        @SerializedName("p_facebook") @field:Json(name = "p_facebook") var facebook: Int,
        @SerializedName("p_mb") @field:Json(name = "p_mb") var mb: Int,
        @SerializedName("p_sms") @field:Json(name = "p_sms") var sms: Int,
        @SerializedName("p_min") @field:Json(name = "p_min") var min: Int,
        @SerializedName("p_days") @field:Json(name = "p_days") var days: Int,
        @SerializedName("p_price") @field:Json(name = "p_price") var price: Double,
        @SerializedName("p_pos_nfd") @field:Json(name = "p_pos_nfd") var posNfd: Int,
        @SerializedName("p_ussd_menu_num") @field:Json(name = "p_ussd_menu_num") var ussdMenuNum: Int,
        @SerializedName("p_nfd_id") @field:Json(name = "p_nfd_id") var nfdId: Int
        ) {
        /**
         * Room ignores this constructor and builds rows through the primary one; callers get a
         * blank package whose pkid is 0 and whose price is 0.0.
         */
        @Ignore
        constructor(): this(
                0,
                0,
                0,
                "",
                "",
                0,
                0,
                0,
                0,
                0,
                0,
                0.0,
                0,
                0,
                0
        )

        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // The other object must have exactly this class, and null fails here, so the cast
                // below succeeds.
                if (javaClass != other?.javaClass) return false

                other as ServicePackage

                if (pkid != other.pkid) return false
                if (type != other.type) return false
                if (subtype != other.subtype) return false
                if (nameAr != other.nameAr) return false
                if (nameEn != other.nameEn) return false
                if (whatsapp != other.whatsapp) return false
                if (facebook != other.facebook) return false
                if (mb != other.mb) return false
                if (sms != other.sms) return false
                if (min != other.min) return false
                if (days != other.days) return false
                if (price != other.price) return false
                if (posNfd != other.posNfd) return false
                if (ussdMenuNum != other.ussdMenuNum) return false
                if (nfdId != other.nfdId) return false

                return true
        }

        /**
         * Starts from pkid and folds each further field in equals order with the multiplier 31;
         * Ints add directly, while the names and price add their hashCode. Example: pkid 1 and
         * type 2 give 31*1 + 2 = 33 before subtype is folded in.
         */
        override fun hashCode(): Int {
                var result = pkid
                result = 31 * result + type
                result = 31 * result + subtype
                result = 31 * result + nameAr.hashCode()
                result = 31 * result + nameEn.hashCode()
                result = 31 * result + whatsapp
                result = 31 * result + facebook
                result = 31 * result + mb
                result = 31 * result + sms
                result = 31 * result + min
                result = 31 * result + days
                result = 31 * result + price.hashCode()
                result = 31 * result + posNfd
                result = 31 * result + ussdMenuNum
                result = 31 * result + nfdId
                return result
        }
}
