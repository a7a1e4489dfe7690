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

@Entity(tableName = "ContractEntity")
class Contract(
    var identifier: String,
    var contractType: Int,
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
    var remark: String?,
    var contractPhoto: String,
    var posCode: String,
    @TypeConverters(DateConverter::class) var addDate: Date,
    var reference: String?,
    var status: String?,
    var extra: String?,
    @TypeConverters(DateConverter::class)  var expiryDate: Date?,
    var statusCode: Int,
    var version: Int
) {
    /**
     * 0 tells Room to generate a serial on insert. The new value is returned by insertContract and
     * is not written back into this field.
     */
    @PrimaryKey(autoGenerate = true)
    var serial: Int = 0

    /**
     * Only the contract type and the identifier go into the check request.
     */
    fun toRecord(): CheckRequest {
        return CheckRequest(contractType, identifier)
    }

    /**
     * sim is sent as phone, and dates are turned into text. A null remark becomes an empty string.
     * status, extra, expiryDate, statusCode and serial are not passed on.
     */
    fun toModel(context: Context): ContractModel {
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
                remark = remark ?: "",
                contractPhoto = contractPhoto,
                posCode = posCode,
                addDate = formatDate(addDate, "yyyy-MM-dd HH:mm:ss"),
                language = 78.toString(),
                reference = reference,
                contractType = contractType.toString(),
                version = version
        )
    }

    // Returns an empty string when there is no date
    fun formatDate(date: Date?, pattern: String): String {
        return if (date != null) {
            // Locale.US keeps ASCII digits whatever the device language is. A new formatter per
            // call means no SimpleDateFormat instance, which is not thread-safe, is shared between
            // threads.
            SimpleDateFormat(pattern, Locale.US).format(date)
        } else {
            ""
        }
    }

    /**
     * Compares all columns, serial included, so an unsaved copy with serial 0 never equals its
     * stored row.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Contract

        if (identifier != other.identifier) return false
        if (contractType != other.contractType) return false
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
        if (remark != other.remark) return false
        if (contractPhoto != other.contractPhoto) return false
        if (posCode != other.posCode) return false
        if (addDate != other.addDate) return false
        if (reference != other.reference) return false
        if (status != other.status) return false
        if (extra != other.extra) return false
        if (expiryDate != other.expiryDate) return false
        if (statusCode != other.statusCode) return false
        if (version != other.version) return false
        if (serial != other.serial) return false

        return true
    }

    /**
     * Mixes the same fields as equals, including serial. Each nullable field adds 0 when null.
     */
    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + contractType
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
        result = 31 * result + (remark?.hashCode() ?: 0)
        result = 31 * result + contractPhoto.hashCode()
        result = 31 * result + posCode.hashCode()
        result = 31 * result + addDate.hashCode()
        result = 31 * result + (reference?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        result = 31 * result + (expiryDate?.hashCode() ?: 0)
        result = 31 * result + statusCode
        result = 31 * result + version
        result = 31 * result + serial
        return result
    }
}
