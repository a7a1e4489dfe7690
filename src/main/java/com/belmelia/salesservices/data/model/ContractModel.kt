package com.belmelia.salesservices.data.model

/**
 * A contract as it is sent to the server by the sync, with its dates already turned into text.
 */
data class ContractModel(
    val identifier: String,
    val phone: String,
    val firstName: String,
    val middleName: String,
    val thirdName: String,
    val lastName: String,
    val city: String,
    val area: String,
    val street: String,
    val birthDate: String,
    val sex: String,
    val idType: String,
    val idNo: String,
    val idIssueDate: String,
    val idPhoto: String,
    val remark: String,
    val contractPhoto: String,
    val posCode: String,
    val addDate: String,
    val language: String,
    val reference: String?,
    val contractType: String,
    val version: Int
)
