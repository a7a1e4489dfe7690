package com.belmelia.salesservices.data.model

/**
 * One row of a menu list: its title, an optional description and the picture shown beside it.
 */
data class ServiceItem(
    val title: String,
    val description: String?,
    val imageRes: Int
)
