/*
 * Room row for one sales contract, holding the customer's names, address, ID details, photo
 * references, point-of-sale data and a sync status. Dates are stored through DateConverter as
 * epoch milliseconds. toRecord reduces a row to a CheckRequest, while toModel maps it to a
 * ContractModel and uses formatDate for the three dates it sends. equals and hashCode cover every
 * constructor property plus serial, so a contract built in memory, whose serial is 0, differs from
 * the same contract read back from the table.
 */
package com.belmelia.salesservices.entity

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.belmelia.salesservices.data.model.CheckRequest
import com.belmelia.salesservices.data.model.ContractModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * ContractDao queries this table by name; status holds text such as '0' to '3', and a timeOut of
 * 9999 marks a locked row.
 */
@Entity(tableName = "ContractEntity")
class Contract(
    var identifier: String,
    var syncId: Int,
    var sim: String,
    var firstName: String,
    var middleName: String,
    var thirdName: String,
    var lastName: String,
    var city: String,
    var area: String,
    var street: String,
    @TypeConverters(DateConverter::class) var birthDate: Date,
    var sex: String,
    var idType: String,
    var idNo: String,
    @TypeConverters(DateConverter::class) var idIssueDate: Date,
    var idPhoto: String,
    var idBackPhoto: String?,
    var contractPhoto: String,
    var posCode: String,
    @TypeConverters(DateConverter::class) var addDate: Date,
    var posPhoneSim: String?,
    var status: String?,
    var statusError: String?,
    @TypeConverters(DateConverter::class)  var statusDate: Date?,
    var timeOut: Int,
    var pkId: Int
) {
    /**
     * Room's autoGenerate treats 0 as unset, so insert assigns the next key; ContractDao reads,
     * locks and deletes rows by this serial.
     */
    @PrimaryKey(autoGenerate = true)
    var serial: Int = 0

    /**
     * Only the sync id and the identifier go into the check request.
     */
    fun toRecord(): CheckRequest {
        return CheckRequest(syncId, identifier)
    }

    /**
     * sim is sent as phone, and dates are turned into text. The back photo of the ID
     * goes as remark, and a null one becomes an empty string. status, statusError, statusDate,
     * timeOut and serial are not passed on.
     */
    fun toModel(context: Context): ContractModel {
        // language is the fixed text "78", contractType carries the sync id as text, version
        // carries pkId, and a null posPhoneSim passes through as a null reference.
        return ContractModel(
                identifier = identifier,
                phone = sim,
                firstName = firstName,
                middleName = middleName,
                thirdName = thirdName,
                lastName = lastName,
                city = city,
                area = area,
                street = street,
                birthDate = formatDate(birthDate, "yyyy/MM/dd"),
                sex = sex,
                idType = idType,
                idNo = idNo,
                idIssueDate = formatDate(idIssueDate, "yyyy/MM/dd"),
                idPhoto = idPhoto,
                remark = idBackPhoto ?: "",
                contractPhoto = contractPhoto,
                posCode = posCode,
                addDate = formatDate(addDate, "yyyy-MM-dd HH:mm:ss"),
                language = 78.toString(),
                reference = posPhoneSim,
                contractType = syncId.toString(),
                version = pkId
        )
    }

    // Returns an empty string when there is no date
    fun formatDate(date: Date?, pattern: String): String {
        return if (date != null) {
            // A new formatter is made on each call; Locale.US keeps the digits and separators
            // ASCII whatever the device locale, while the device's default time zone sets the
            // clock values written.
            SimpleDateFormat(pattern, Locale.US).format(date)
        } else {
            ""
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The other object must have the identical runtime class, and null fails this check.
        if (javaClass != other?.javaClass) return false

        other as Contract

        // Every constructor property is compared, then serial; Date fields match on their
        // millisecond value, and two null nullable fields count as equal.
        if (identifier != other.identifier) return false
        if (syncId != other.syncId) return false
        if (sim != other.sim) return false
        if (firstName != other.firstName) return false
        if (middleName != other.middleName) return false
        if (thirdName != other.thirdName) return false
        if (lastName != other.lastName) return false
        if (city != other.city) return false
        if (area != other.area) return false
        if (street != other.street) return false
        if (birthDate != other.birthDate) return false
        if (sex != other.sex) return false
        if (idType != other.idType) return false
        if (idNo != other.idNo) return false
        if (idIssueDate != other.idIssueDate) return false
        if (idPhoto != other.idPhoto) return false
        if (idBackPhoto != other.idBackPhoto) return false
        if (contractPhoto != other.contractPhoto) return false
        if (posCode != other.posCode) return false
        if (addDate != other.addDate) return false
        if (posPhoneSim != other.posPhoneSim) return false
        if (status != other.status) return false
        if (statusError != other.statusError) return false
        if (statusDate != other.statusDate) return false
        if (timeOut != other.timeOut) return false
        if (pkId != other.pkId) return false
        if (serial != other.serial) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same values as equals in the same order with the multiplier 31, and null
        // fields add 0. Example: an identifier hash h and a syncId of 5 give 31*h + 5 before sim
        // is folded in; Int overflow wraps around.
        var result = identifier.hashCode()
        result = 31 * result + syncId
        result = 31 * result + sim.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + middleName.hashCode()
        result = 31 * result + thirdName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + area.hashCode()
        result = 31 * result + street.hashCode()
        result = 31 * result + birthDate.hashCode()
        result = 31 * result + sex.hashCode()
        result = 31 * result + idType.hashCode()
        result = 31 * result + idNo.hashCode()
        result = 31 * result + idIssueDate.hashCode()
        result = 31 * result + idPhoto.hashCode()
        result = 31 * result + (idBackPhoto?.hashCode() ?: 0)
        result = 31 * result + contractPhoto.hashCode()
        result = 31 * result + posCode.hashCode()
        result = 31 * result + addDate.hashCode()
        result = 31 * result + (posPhoneSim?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (statusError?.hashCode() ?: 0)
        result = 31 * result + (statusDate?.hashCode() ?: 0)
        result = 31 * result + timeOut
        result = 31 * result + pkId
        result = 31 * result + serial
        return result
    }
}
