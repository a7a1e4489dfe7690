/*
 * Room type converter that stores a Date as epoch milliseconds in a nullable long and back; null
 * stays null.
 */
package com.belmelia.salesservices.entity

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun dateToLong(date: Date?): Long? {
        return if (date != null) date.time else null
    }

    @TypeConverter
    fun longToDate(l: Long?): Date? {
        return if (l != null) Date(l) else null
    }
}
