/*
 * Supplies the concrete Room database over five tables: it builds the SQLite open helper whose
 * delegate creates, drops and validates the schema, sets up change tracking for the same five
 * tables, empties them on demand, and lazily hands out one instance per DAO type. Room's open
 * helper drives the delegate. It calls createAllTables on a new file, dropAllTables on a
 * destructive migration and onValidateSchema after creation or migration, with onOpen coming last.
 * The SQL in createAllTables and the expected TableInfo objects in onValidateSchema describe one
 * schema and must be changed together, along with the version number and both hashes.
 */
package com.belmelia.salesservices.data.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.belmelia.salesservices.dao.AreaDao;
import com.belmelia.salesservices.dao.AreaDaoImpl;
import com.belmelia.salesservices.dao.CityDao;
import com.belmelia.salesservices.dao.CityDaoImpl;
import com.belmelia.salesservices.dao.ContractDao;
import com.belmelia.salesservices.dao.ContractDaoImpl;
import com.belmelia.salesservices.dao.PackageDao;
import com.belmelia.salesservices.dao.PackageDaoImpl;
import com.belmelia.salesservices.dao.SettingDao;
import com.belmelia.salesservices.dao.SettingDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is assigned at most once, by its getter while holding this
  // object's lock; volatile makes the fully built instance visible to threads that read it on the
  // getter's unlocked fast path.
  private volatile ContractDao contractDao;

  private volatile CityDao cityDao;

  private volatile AreaDao areaDao;

  private volatile SettingDao settingDao;

  private volatile PackageDao packageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 11 given to the delegate is the schema version Room compares with the version stored in
    // the file to decide whether migrations run. The first string after the delegate is the
    // identity hash, and it must equal the value written into room_master_table in
    // createAllTables.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only idBackPhoto, posPhoneSim, contStatus, contStatusError and contStatusDate lack NOT
        // NULL here. onValidateSchema marks exactly these five as nullable, so changing
        // nullability in one place without the other makes validation fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `srs_contract_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identifier` TEXT NOT NULL, `syncId` INTEGER NOT NULL, `sim` TEXT NOT NULL, `firstName` TEXT NOT NULL, `middleName` TEXT NOT NULL, `thirdName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `city` TEXT NOT NULL, `area` TEXT NOT NULL, `street` TEXT NOT NULL, `birthDate` INTEGER NOT NULL, `sex` TEXT NOT NULL, `idType` TEXT NOT NULL, `idNo` TEXT NOT NULL, `idIssueDate` INTEGER NOT NULL, `idPhoto` TEXT NOT NULL, `idBackPhoto` TEXT, `contractPhoto` TEXT NOT NULL, `posCode` TEXT NOT NULL, `addDate` INTEGER NOT NULL, `posPhoneSim` TEXT, `contStatus` TEXT, `contStatusError` TEXT, `contStatusDate` INTEGER, `contTimeOut` INTEGER NOT NULL, `PkId` INTEGER NOT NULL)");
        // Column order matters for this composite index: under SQLite's leftmost-prefix rule a
        // lookup filtered on contStatus, or on contStatus and identifier, can use it, while one on
        // identifier alone cannot.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_srs_contract_table_contStatus_identifier` ON `srs_contract_table` (`contStatus`, `identifier`)");
        // cityId is the primary key without AUTOINCREMENT, so city ids come from the inserted rows
        // rather than being generated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `city_table` (`cityId` INTEGER NOT NULL, `cityName` TEXT NOT NULL, PRIMARY KEY(`cityId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_city_table_cityId` ON `city_table` (`cityId`)");
        // Areas refer to cities only by the cityId value; no foreign key is declared, so deleting
        // a city leaves its areas in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `area_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cityId` INTEGER NOT NULL, `areaName` TEXT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_area_table_cityId` ON `area_table` (`cityId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `setting_table` (`settingId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `settingName` TEXT NOT NULL, `settingValue` TEXT NOT NULL, `settingGroup` INTEGER NOT NULL)");
        // p_pkid is the primary key and has no AUTOINCREMENT, so callers supply the id; p_price is
        // the only REAL column in the schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `spackage_table` (`p_pkid` INTEGER NOT NULL, `p_type` INTEGER NOT NULL, `p_subtype` INTEGER NOT NULL, `p_name_ar` TEXT NOT NULL, `p_name_en` TEXT NOT NULL, `p_whatsapp` INTEGER NOT NULL, `p_facebook` INTEGER NOT NULL, `p_mb` INTEGER NOT NULL, `p_sms` INTEGER NOT NULL, `p_min` INTEGER NOT NULL, `p_days` INTEGER NOT NULL, `p_price` REAL NOT NULL, `p_pos_nfd` INTEGER NOT NULL, `p_ussd_menu_num` INTEGER NOT NULL, `p_nfd_id` INTEGER NOT NULL, PRIMARY KEY(`p_pkid`))");
        // room_master_table is Room's own bookkeeping table. It is created in the same pass as the
        // entity tables, so a new file gets the identity hash at once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so running this again overwrites the
        // stored hash instead of adding rows.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '217a7dcc7b53272d1d5821f9db1d442f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets this run on a file where some tables were never created;
        // room_master_table is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `srs_contract_table`");
        _db.execSQL("DROP TABLE IF EXISTS `city_table`");
        _db.execSQL("DROP TABLE IF EXISTS `area_table`");
        _db.execSQL("DROP TABLE IF EXISTS `setting_table`");
        _db.execSQL("DROP TABLE IF EXISTS `spackage_table`");
        // Registered callbacks are told about the destructive migration only after all five tables
        // are gone, so they see an empty schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // This runs after createAllTables on a brand-new file, so callbacks can seed rows into
        // tables that already exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before user
        // callbacks run, because both work through the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // This runs before any migration step and removes the sync triggers Room uses for FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 27 equals the column count. Each Column takes the name, declared type,
        // not-null flag, position in the primary key (0 means not part of it), default value and
        // origin.
        final HashMap<String, TableInfo.Column> _columnsSrsContractTable = new HashMap<String, TableInfo.Column>(27);
        // Example: id is expected as INTEGER, not null, and first (position 1) in the primary key,
        // matching "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" above.
        _columnsSrsContractTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("syncId", new TableInfo.Column("syncId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("sim", new TableInfo.Column("sim", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("middleName", new TableInfo.Column("middleName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("thirdName", new TableInfo.Column("thirdName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("area", new TableInfo.Column("area", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("street", new TableInfo.Column("street", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("birthDate", new TableInfo.Column("birthDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("sex", new TableInfo.Column("sex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("idType", new TableInfo.Column("idType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("idNo", new TableInfo.Column("idNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("idIssueDate", new TableInfo.Column("idIssueDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("idPhoto", new TableInfo.Column("idPhoto", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Not-null is false here because idBackPhoto is declared as plain TEXT in createAllTables.
        _columnsSrsContractTable.put("idBackPhoto", new TableInfo.Column("idBackPhoto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("contractPhoto", new TableInfo.Column("contractPhoto", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("posCode", new TableInfo.Column("posCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("addDate", new TableInfo.Column("addDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("posPhoneSim", new TableInfo.Column("posPhoneSim", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("contStatus", new TableInfo.Column("contStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("contStatusError", new TableInfo.Column("contStatusError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("contStatusDate", new TableInfo.Column("contStatusDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("contTimeOut", new TableInfo.Column("contTimeOut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSrsContractTable.put("PkId", new TableInfo.Column("PkId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means the live table must also have no foreign keys to compare equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSrsContractTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSrsContractTable = new HashSet<TableInfo.Index>(1);
        // The index is expected to be non-unique and to cover contStatus then identifier, in the
        // same order as the CREATE INDEX statement.
        _indicesSrsContractTable.add(new TableInfo.Index("index_srs_contract_table_contStatus_identifier", false, Arrays.asList("contStatus", "identifier")));
        final TableInfo _infoSrsContractTable = new TableInfo("srs_contract_table", _columnsSrsContractTable, _foreignKeysSrsContractTable, _indicesSrsContractTable);
        // TableInfo.read describes the table as it exists in the opened file, so the comparison is
        // against the real schema, not the entity.
        final TableInfo _existingSrsContractTable = TableInfo.read(_db, "srs_contract_table");
        // The first table that differs ends validation, so tables after it are not checked. The
        // message names the entity class and prints the expected and found descriptions to show
        // the mismatch.
        if (!_infoSrsContractTable.equals(_existingSrsContractTable)) {
          return new RoomOpenHelper.ValidationResult(false, "srs_contract_table(com.belmelia.salesservices.data.entity.SrsContract).\n"
                  + " Expected:\n" + _infoSrsContractTable + "\n"
                  + " Found:\n" + _existingSrsContractTable);
        }
        // city_table expects two columns, with cityId as the only primary-key column and a
        // separate non-unique index on it.
        final HashMap<String, TableInfo.Column> _columnsCityTable = new HashMap<String, TableInfo.Column>(2);
        _columnsCityTable.put("cityId", new TableInfo.Column("cityId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCityTable.put("cityName", new TableInfo.Column("cityName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCityTable = new HashSet<TableInfo.Index>(1);
        _indicesCityTable.add(new TableInfo.Index("index_city_table_cityId", false, Arrays.asList("cityId")));
        final TableInfo _infoCityTable = new TableInfo("city_table", _columnsCityTable, _foreignKeysCityTable, _indicesCityTable);
        final TableInfo _existingCityTable = TableInfo.read(_db, "city_table");
        if (!_infoCityTable.equals(_existingCityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "city_table(com.belmelia.salesservices.data.entity.City).\n"
                  + " Expected:\n" + _infoCityTable + "\n"
                  + " Found:\n" + _existingCityTable);
        }
        // area_table's id is the primary key, and cityId is expected to be indexed but not a key.
        final HashMap<String, TableInfo.Column> _columnsAreaTable = new HashMap<String, TableInfo.Column>(3);
        _columnsAreaTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreaTable.put("cityId", new TableInfo.Column("cityId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreaTable.put("areaName", new TableInfo.Column("areaName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAreaTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAreaTable = new HashSet<TableInfo.Index>(1);
        _indicesAreaTable.add(new TableInfo.Index("index_area_table_cityId", false, Arrays.asList("cityId")));
        final TableInfo _infoAreaTable = new TableInfo("area_table", _columnsAreaTable, _foreignKeysAreaTable, _indicesAreaTable);
        final TableInfo _existingAreaTable = TableInfo.read(_db, "area_table");
        if (!_infoAreaTable.equals(_existingAreaTable)) {
          return new RoomOpenHelper.ValidationResult(false, "area_table(com.belmelia.salesservices.data.entity.Area).\n"
                  + " Expected:\n" + _infoAreaTable + "\n"
                  + " Found:\n" + _existingAreaTable);
        }
        // setting_table is expected with four not-null columns, a generated key and no indices.
        final HashMap<String, TableInfo.Column> _columnsSettingTable = new HashMap<String, TableInfo.Column>(4);
        _columnsSettingTable.put("settingId", new TableInfo.Column("settingId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingTable.put("settingName", new TableInfo.Column("settingName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingTable.put("settingValue", new TableInfo.Column("settingValue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingTable.put("settingGroup", new TableInfo.Column("settingGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettingTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettingTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettingTable = new TableInfo("setting_table", _columnsSettingTable, _foreignKeysSettingTable, _indicesSettingTable);
        final TableInfo _existingSettingTable = TableInfo.read(_db, "setting_table");
        if (!_infoSettingTable.equals(_existingSettingTable)) {
          return new RoomOpenHelper.ValidationResult(false, "setting_table(com.belmelia.salesservices.data.entity.Setting).\n"
                  + " Expected:\n" + _infoSettingTable + "\n"
                  + " Found:\n" + _existingSettingTable);
        }
        // The capacity of 15 matches the column count of spackage_table.
        final HashMap<String, TableInfo.Column> _columnsSpackageTable = new HashMap<String, TableInfo.Column>(15);
        _columnsSpackageTable.put("p_pkid", new TableInfo.Column("p_pkid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_type", new TableInfo.Column("p_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_subtype", new TableInfo.Column("p_subtype", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_name_ar", new TableInfo.Column("p_name_ar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_name_en", new TableInfo.Column("p_name_en", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_whatsapp", new TableInfo.Column("p_whatsapp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_facebook", new TableInfo.Column("p_facebook", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_mb", new TableInfo.Column("p_mb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_sms", new TableInfo.Column("p_sms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_min", new TableInfo.Column("p_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_days", new TableInfo.Column("p_days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This must stay REAL to match the CREATE TABLE statement; any other type fails the
        // comparison.
        _columnsSpackageTable.put("p_price", new TableInfo.Column("p_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_pos_nfd", new TableInfo.Column("p_pos_nfd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_ussd_menu_num", new TableInfo.Column("p_ussd_menu_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpackageTable.put("p_nfd_id", new TableInfo.Column("p_nfd_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpackageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpackageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpackageTable = new TableInfo("spackage_table", _columnsSpackageTable, _foreignKeysSpackageTable, _indicesSpackageTable);
        final TableInfo _existingSpackageTable = TableInfo.read(_db, "spackage_table");
        if (!_infoSpackageTable.equals(_existingSpackageTable)) {
          return new RoomOpenHelper.ValidationResult(false, "spackage_table(com.belmelia.salesservices.data.entity.SPackage).\n"
                  + " Expected:\n" + _infoSpackageTable + "\n"
                  + " Found:\n" + _existingSpackageTable);
        }
        // This is reached only when all five tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing needs to happen after migrations for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "217a7dcc7b53272d1d5821f9db1d442f", "8d42ce1ee93cac7d318aa60f2858da77");
    // The RoomOpenHelper is registered as the SQLite callback, so the create, upgrade and open
    // events of the underlying helper reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
    // The factory from the configuration decides which SQLite helper implementation is used; this
    // method only supplies its settings.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only writes to these five named tables trigger notifications to Room observers; a table
    // added to the schema must be listed here to be observable.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "srs_contract_table","city_table","area_table","setting_table","spackage_table");
  }

  @Override
  public void clearAllTables() {
    // Room throws if this is called on the main thread, since deleting and vacuuming can block for
    // a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through the database object rather than on _db directly, so
      // Room's own transaction handling, including invalidation tracking, takes part.
      super.beginTransaction();
      // There are no foreign keys between these tables, so the order of the deletes does not
      // matter.
      _db.execSQL("DELETE FROM `srs_contract_table`");
      _db.execSQL("DELETE FROM `city_table`");
      _db.execSQL("DELETE FROM `area_table`");
      _db.execSQL("DELETE FROM `setting_table`");
      _db.execSQL("DELETE FROM `spackage_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so a failing DELETE rolls back all five deletes; the
      // cleanup after it runs on failure as well.
      super.endTransaction();
      // A full WAL checkpoint writes the logged changes back into the main file before it is
      // compacted; closing the result releases the cursor.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when a caller's outer transaction is still
      // open the space is not reclaimed here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContractDao getContractDao() {
    // Fast path without locking: once the field is set, every later call returns the same
    // instance.
    if (contractDao != null) {
      return contractDao;
    } else {
      // The second null check under the lock stops two threads that both saw null from each
      // building their own instance.
      synchronized(this) {
        if(contractDao == null) {
          contractDao = new ContractDaoImpl(this);
        }
        return contractDao;
      }
    }
  }

  @Override
  public CityDao getCityDao() {
    // The same lazy single-instance pattern as getContractDao, for the city DAO.
    if (cityDao != null) {
      return cityDao;
    } else {
      synchronized(this) {
        if(cityDao == null) {
          cityDao = new CityDaoImpl(this);
        }
        return cityDao;
      }
    }
  }

  @Override
  public AreaDao getAreaDao() {
    // The same lazy single-instance pattern as getContractDao, for the area DAO.
    if (areaDao != null) {
      return areaDao;
    } else {
      synchronized(this) {
        if(areaDao == null) {
          areaDao = new AreaDaoImpl(this);
        }
        return areaDao;
      }
    }
  }

  @Override
  public SettingDao getSettingDao() {
    // This uses the same double-checked pattern as getContractDao. The field is typed as
    // SettingDao, so callers see only that interface.
    if (settingDao != null) {
      return settingDao;
    } else {
      synchronized(this) {
        if(settingDao == null) {
          settingDao = new SettingDaoImpl(this);
        }
        return settingDao;
      }
    }
  }

  @Override
  public PackageDao getPackageDao() {
    // The same lazy single-instance pattern as getContractDao, for the package DAO; all five
    // getters lock on this object, so they never build their DAOs at the same time.
    if (packageDao != null) {
      return packageDao;
    } else {
      synchronized(this) {
        if(packageDao == null) {
          packageDao = new PackageDaoImpl(this);
        }
        return packageDao;
      }
    }
  }
}
