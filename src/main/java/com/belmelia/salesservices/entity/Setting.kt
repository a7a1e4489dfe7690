/*
 * Room row for one named setting, read by Moshi from the SettingID, SettingName, SettingValue and
 * settingGroup keys. The name is the primary key, so the table holds one row per name.
 */
package com.belmelia.salesservices.entity

import androidx.room.Entity
import com.squareup.moshi.Json
import org.jetbrains.annotations.NotNull

@Entity(tableName = "SettingEntity", primaryKeys = ["name"])
class Setting {
    @Json(name = "SettingID")
    var id = 0

    @NotNull
    @Json(name = "SettingName")
    var name = ""

    @NotNull
    @Json(name = "SettingValue")
    var value = ""

    @Json(name = "settingGroup")
    var group = 0

    // Equality deliberately leaves out the id
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Setting

        if (name != other.name) return false
        if (value != other.value) return false
        if (group != other.group) return false

        return true
    }

    /**
     * Uses the same three fields as equals, so equal settings always hash alike whatever their
     * ids.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + group
        return result
    }
}
