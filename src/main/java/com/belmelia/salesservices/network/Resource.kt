/*
 * Pairs a possibly null value with a load status, and only error results carry a message.
 */
package com.belmelia.salesservices.network

data class Resource<T>(val status: ResourceStatus, val data: T?, val msg: String?) {
    companion object {
        fun<T> success(data: T?) = Resource(ResourceStatus.SUCCESS, data, null)
        fun<T> error(msg: String, data: T?) = Resource(ResourceStatus.ERROR, data, msg)
        fun<T> loading(data: T?) = Resource(ResourceStatus.LOADING, data, null)
    }
}
