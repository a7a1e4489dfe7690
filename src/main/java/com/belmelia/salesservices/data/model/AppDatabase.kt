/*
 * Defines the Room database over five entity tables and hands out one shared instance of it.
 * Callers get that instance from getDatabase, then reach each table through its DAO getter. The
 * first call builds the database with an explicit step from schema 10 to 11. Any other version gap
 * falls back to dropping and recreating the tables, which loses their data.
 */
package com.belmelia.salesservices.data.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.belmelia.salesservices.dao.AreaDao
import com.belmelia.salesservices.dao.CityDao
import com.belmelia.salesservices.dao.ContractDao
import com.belmelia.salesservices.dao.PackageDao
import com.belmelia.salesservices.dao.SettingDao
import com.belmelia.salesservices.entity.Area
import com.belmelia.salesservices.entity.City
import com.belmelia.salesservices.entity.Contract
import com.belmelia.salesservices.entity.ServicePackage
import com.belmelia.salesservices.entity.Setting

@Database(
    entities = [City::class, ServicePackage::class, Contract::class, Area::class, Setting::class],
    version = 11,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getCityDao(): CityDao
    abstract fun getSettingDao(): SettingDao
    abstract fun getPackageDao(): PackageDao
    abstract fun getContractDao(): ContractDao
    abstract fun getAreaDao(): AreaDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing setting_table rows receive the default given here, since the column is
                // declared not null.
                database.execSQL("ALTER TABLE setting_table ADD COLUMN settingGroup INTEGER not null default 99999999999" )
            }
        }

        private val CALLBACK = object : RoomDatabase.Callback() {}

        /**
         * Synchronizing the whole method means concurrent first calls build only one instance.
         */
        @Synchronized
        fun getDatabase(context: Context): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java, "AppDatabase.db"
                )
                    .fallbackToDestructiveMigration()
                    .addMigrations(MIGRATION_10_11)
                    .allowMainThreadQueries()
                    .addCallback(CALLBACK)
                    .build()
            }
            return instance!!
        }
    }
}
