package com.belmelia.salesservices.dao

/**
 * Has no members, so implementing it adds no methods to a DAO.
 */
interface BaseDao
