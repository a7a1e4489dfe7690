/*
 * The three states that a Resource can report.
 */
package com.belmelia.salesservices.network

enum class ResourceStatus {
    SUCCESS, ERROR, LOADING
}
