package com.belmelia.salesservices.dao

/**
 * The DAO of the settings table. It declares no queries.
 */
interface SettingDao
