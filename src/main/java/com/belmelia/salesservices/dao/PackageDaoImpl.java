/*
 * Keeps ServicePackage records in spackage_table through Room, with two write operations and three
 * observable reads. insertAll and deleteAll run their SQL inside a transaction through
 * CoroutinesRoom and resume the caller's Continuation with Unit. getAll, getAllVisible and getById
 * each wrap a query in LiveData from the database's invalidation tracker, which reruns the query
 * after writes to spackage_table. The writer in bind() and the three readers must agree on the
 * same fifteen columns. The readers must also pass those columns to the ServicePackage constructor
 * in one fixed order. Everything shares the single RoomDatabase given to the constructor.
 */
package com.belmelia.salesservices.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmelia.salesservices.entity.ServicePackage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements PackageDao over one RoomDatabase. The insertion adapter and the delete statement are
 * built once per instance and reused by every call.
 */
@SuppressWarnings("unchecked")
public final class PackageDaoImpl implements PackageDao {
  /**
   * Every transaction, shared statement and tracked query in this class runs against this one
   * database.
   */
  private final RoomDatabase __db;

  /**
   * Owns the INSERT OR REPLACE statement together with its binder. insertAll hands it a whole
   * list, and it binds and executes each element in list order.
   */
  private final EntityInsertionAdapter<ServicePackage> __insertionAdapterOfServicePackage;

  /**
   * deleteAll reserves this statement with acquire and must hand it back with release so that
   * later calls can reuse it.
   */
  private final SharedSQLiteStatement __deleteStatement;

  /**
   * Only builds the adapter and the shared statement. No SQL runs until one of the DAO methods is
   * called.
   */
  public PackageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Room takes the SQL from createQuery and calls bind for each entity, so the two must list the
    // same columns in the same positions.
    this.__insertionAdapterOfServicePackage = new EntityInsertionAdapter<ServicePackage>(__db) {
      @Override
      public String createQuery() {
        // There are fifteen placeholders, filled by position 1 to 15 in bind(). Adding or
        // reordering a column means changing this list, every bind index, and the constructor
        // calls in the readers.
        return "INSERT OR REPLACE INTO `spackage_table` (`p_pkid`,`p_type`,`p_subtype`,`p_name_ar`,`p_name_en`,`p_whatsapp`,`p_facebook`,`p_mb`,`p_sms`,`p_min`,`p_days`,`p_price`,`p_pos_nfd`,`p_ussd_menu_num`,`p_nfd_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per element, on the same statement each time. All fifteen positions are set on
      // every call, so no value from the previous row can carry into the next.
      @Override
      public void bind(SupportSQLiteStatement stmt, ServicePackage value) {
        // p_pkid is bound as given with no nullif, so 0 is stored as a literal key. A row with an
        // existing key is replaced.
        stmt.bindLong(1, value.getPkid());
        // Type and subtype are int getters widened to long here and narrowed back by getInt in the
        // readers, so any int value survives the round trip unchanged.
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getSubtype());
        // Both names may be null and are then stored as NULL.
        if (value.getNameAr() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNameAr());
        }
        if (value.getNameEn() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNameEn());
        }
        // The values from whatsapp through days follow the same int-to-long rule as type and
        // subtype.
        stmt.bindLong(6, value.getWhatsapp());
        stmt.bindLong(7, value.getFacebook());
        stmt.bindLong(8, value.getMb());
        stmt.bindLong(9, value.getSms());
        stmt.bindLong(10, value.getMin());
        stmt.bindLong(11, value.getDays());
        // Price is the only floating-point value. It is written with bindDouble and read back with
        // getDouble.
        stmt.bindDouble(12, value.getPrice());
        // getAll and getAllVisible filter on this value. A package inserted with, say, 2 here can
        // then be read only through getById.
        stmt.bindLong(13, value.getPosNfd());
        stmt.bindLong(14, value.getUssdMenuNum());
        stmt.bindLong(15, value.getNfdId());
      }
    };
    // Has no placeholders, so deleteAll binds nothing before running it. It removes every row
    // whatever its p_pos_nfd value.
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from spackage_table";
        return _query;
      }
    };
  }

  /**
   * The true flag tells CoroutinesRoom that the block needs a transaction. The value returned is
   * whatever execute returns for the caller's continuation, not the inserted rows.
   */
  @Override
  public Object insertAll(final List<ServicePackage> packages, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole list is written in one transaction. If any row fails, none of the batch is
        // kept.
        __db.beginTransaction();
        try {
          // Rows are written in list order, so if two elements share a p_pkid, the later one
          // replaces the earlier and only it remains. An empty list writes nothing and still
          // commits.
          __insertionAdapterOfServicePackage.insert(packages);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on every path. The work is committed only when setTransactionSuccessful was
          // reached first; otherwise everything since beginTransaction is rolled back.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Clears the whole table in one statement. After it commits, a getById observer gets null and
   * the list readers get empty lists on their next run.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction and handed back in finally after
        // endTransaction. That way it returns to the pool even when the delete throws, and a
        // failed delete leaves the table unchanged.
        final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
        __db.beginTransaction();
        try {
          // The count of deleted rows is ignored, so deleting from a table that is already empty
          // succeeds the same way.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __deleteStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * The query does not run at this call. It runs when the LiveData becomes active and again after
   * each invalidation, building a new list each time.
   */
  @Override
  public LiveData<List<ServicePackage>> getAll() {
    // Only rows with p_pos_nfd = 0 are returned. getAllVisible takes those with 1, so a row
    // holding any other value is returned by neither.
    final String _sql = "select * from spackage_table  where p_pos_nfd = 0";
    // The count of 0 matches the SQL, which has no placeholders, so nothing is bound before each
    // run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The list is requeried and re-emitted on every write to spackage_table, including deleteAll,
    // which leads to an empty list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"spackage_table"}, false, new Callable<List<ServicePackage>>() {
      @Override
      public List<ServicePackage> call() throws Exception {
        // With no copy and no cancellation signal, rows are read straight from this cursor, and a
        // run goes to the end once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name once per run, so the table's column order does not
          // matter. A missing column throws here instead of filling wrong fields.
          final int _cursorIndexOfPkid = CursorUtil.getColumnIndexOrThrow(_cursor, "p_pkid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "p_type");
          final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "p_subtype");
          final int _cursorIndexOfNameAr = CursorUtil.getColumnIndexOrThrow(_cursor, "p_name_ar");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "p_name_en");
          final int _cursorIndexOfWhatsapp = CursorUtil.getColumnIndexOrThrow(_cursor, "p_whatsapp");
          final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "p_facebook");
          final int _cursorIndexOfMb = CursorUtil.getColumnIndexOrThrow(_cursor, "p_mb");
          final int _cursorIndexOfSms = CursorUtil.getColumnIndexOrThrow(_cursor, "p_sms");
          final int _cursorIndexOfMin = CursorUtil.getColumnIndexOrThrow(_cursor, "p_min");
          final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "p_days");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "p_price");
          final int _cursorIndexOfPosNfd = CursorUtil.getColumnIndexOrThrow(_cursor, "p_pos_nfd");
          final int _cursorIndexOfUssdMenuNum = CursorUtil.getColumnIndexOrThrow(_cursor, "p_ussd_menu_num");
          final int _cursorIndexOfNfdId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_nfd_id");
          // getCount sizes the list before the loop. A table with no matching rows yields an empty
          // list, never null.
          final List<ServicePackage> _result = new ArrayList<ServicePackage>(_cursor.getCount());
          // The SQL has no ORDER BY, so the order of packages in the list is whatever SQLite
          // returns and should not be relied on.
          while (_cursor.moveToNext()) {
            final ServicePackage _item;
            final int _tmpPkid;
            _tmpPkid = _cursor.getInt(_cursorIndexOfPkid);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpSubtype;
            _tmpSubtype = _cursor.getInt(_cursorIndexOfSubtype);
            final String _tmpNameAr;
            // A NULL name comes back as null, matching the bindNull branch of the insert.
            _tmpNameAr = _cursor.getString(_cursorIndexOfNameAr);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final int _tmpWhatsapp;
            _tmpWhatsapp = _cursor.getInt(_cursorIndexOfWhatsapp);
            final int _tmpFacebook;
            _tmpFacebook = _cursor.getInt(_cursorIndexOfFacebook);
            final int _tmpMb;
            _tmpMb = _cursor.getInt(_cursorIndexOfMb);
            final int _tmpSms;
            _tmpSms = _cursor.getInt(_cursorIndexOfSms);
            final int _tmpMin;
            _tmpMin = _cursor.getInt(_cursorIndexOfMin);
            final int _tmpDays;
            _tmpDays = _cursor.getInt(_cursorIndexOfDays);
            final double _tmpPrice;
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final int _tmpPosNfd;
            _tmpPosNfd = _cursor.getInt(_cursorIndexOfPosNfd);
            final int _tmpUssdMenuNum;
            _tmpUssdMenuNum = _cursor.getInt(_cursorIndexOfUssdMenuNum);
            final int _tmpNfdId;
            _tmpNfdId = _cursor.getInt(_cursorIndexOfNfdId);
            // Argument order must match the ServicePackage constructor exactly. Several neighbours
            // are ints, so a swap still compiles.
            _item = new ServicePackage(_tmpPkid,_tmpType,_tmpSubtype,_tmpNameAr,_tmpNameEn,_tmpWhatsapp,_tmpFacebook,_tmpMb,_tmpSms,_tmpMin,_tmpDays,_tmpPrice,_tmpPosNfd,_tmpUssdMenuNum,_tmpNfdId);
            // Each row becomes a new ServicePackage, so no object is shared between emissions.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even when a column lookup throws, so the cursor is closed on every path.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object is reused on each rerun and is released only when this callable is
        // collected.
        _statement.release();
      }
    });
  }

  /**
   * Maps rows exactly as getAll does; only the filter value differs. A column change must
   * therefore be repeated in all three readers.
   */
  @Override
  public LiveData<List<ServicePackage>> getAllVisible() {
    // Only rows with p_pos_nfd = 1 are returned, the counterpart of getAll.
    final String _sql = "select * from spackage_table where p_pos_nfd = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the same table as getAll, so any write that refreshes one list also reruns this one.
    return __db.getInvalidationTracker().createLiveData(new String[]{"spackage_table"}, false, new Callable<List<ServicePackage>>() {
      @Override
      public List<ServicePackage> call() throws Exception {
        // Each rerun reuses the single query object acquired above.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPkid = CursorUtil.getColumnIndexOrThrow(_cursor, "p_pkid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "p_type");
          final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "p_subtype");
          final int _cursorIndexOfNameAr = CursorUtil.getColumnIndexOrThrow(_cursor, "p_name_ar");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "p_name_en");
          final int _cursorIndexOfWhatsapp = CursorUtil.getColumnIndexOrThrow(_cursor, "p_whatsapp");
          final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "p_facebook");
          final int _cursorIndexOfMb = CursorUtil.getColumnIndexOrThrow(_cursor, "p_mb");
          final int _cursorIndexOfSms = CursorUtil.getColumnIndexOrThrow(_cursor, "p_sms");
          final int _cursorIndexOfMin = CursorUtil.getColumnIndexOrThrow(_cursor, "p_min");
          final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "p_days");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "p_price");
          final int _cursorIndexOfPosNfd = CursorUtil.getColumnIndexOrThrow(_cursor, "p_pos_nfd");
          final int _cursorIndexOfUssdMenuNum = CursorUtil.getColumnIndexOrThrow(_cursor, "p_ussd_menu_num");
          final int _cursorIndexOfNfdId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_nfd_id");
          // As in getAll, no matching rows gives an empty list.
          final List<ServicePackage> _result = new ArrayList<ServicePackage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ServicePackage _item;
            final int _tmpPkid;
            _tmpPkid = _cursor.getInt(_cursorIndexOfPkid);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpSubtype;
            _tmpSubtype = _cursor.getInt(_cursorIndexOfSubtype);
            final String _tmpNameAr;
            _tmpNameAr = _cursor.getString(_cursorIndexOfNameAr);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final int _tmpWhatsapp;
            _tmpWhatsapp = _cursor.getInt(_cursorIndexOfWhatsapp);
            final int _tmpFacebook;
            _tmpFacebook = _cursor.getInt(_cursorIndexOfFacebook);
            final int _tmpMb;
            _tmpMb = _cursor.getInt(_cursorIndexOfMb);
            final int _tmpSms;
            _tmpSms = _cursor.getInt(_cursorIndexOfSms);
            final int _tmpMin;
            _tmpMin = _cursor.getInt(_cursorIndexOfMin);
            final int _tmpDays;
            _tmpDays = _cursor.getInt(_cursorIndexOfDays);
            final double _tmpPrice;
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final int _tmpPosNfd;
            _tmpPosNfd = _cursor.getInt(_cursorIndexOfPosNfd);
            final int _tmpUssdMenuNum;
            _tmpUssdMenuNum = _cursor.getInt(_cursorIndexOfUssdMenuNum);
            final int _tmpNfdId;
            _tmpNfdId = _cursor.getInt(_cursorIndexOfNfdId);
            // Uses the same constructor argument order as getAll, and any change there must be
            // mirrored here.
            _item = new ServicePackage(_tmpPkid,_tmpType,_tmpSubtype,_tmpNameAr,_tmpNameEn,_tmpWhatsapp,_tmpFacebook,_tmpMb,_tmpSms,_tmpMin,_tmpDays,_tmpPrice,_tmpPosNfd,_tmpUssdMenuNum,_tmpNfdId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query only when this callable is collected, as in getAll.
        _statement.release();
      }
    });
  }

  /**
   * Each call acquires its own query and LiveData, so observers of different ids never share a
   * result.
   */
  @Override
  public LiveData<ServicePackage> getById(final int id) {
    final String _sql = "select * from spackage_table where p_pkid = ?";
    // The id is bound once here, and every rerun of this LiveData uses that same binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // For getById(7) the value 7 is bound at position 1, so the query reads rows where p_pkid = 7.
    _statement.bindLong(_argIndex, id);
    // Reruns after any write to spackage_table, even one that touches only other rows, and then
    // emits the same package again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"spackage_table"}, false, new Callable<ServicePackage>() {
      @Override
      public ServicePackage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name on each run, as in the list readers.
          final int _cursorIndexOfPkid = CursorUtil.getColumnIndexOrThrow(_cursor, "p_pkid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "p_type");
          final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "p_subtype");
          final int _cursorIndexOfNameAr = CursorUtil.getColumnIndexOrThrow(_cursor, "p_name_ar");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "p_name_en");
          final int _cursorIndexOfWhatsapp = CursorUtil.getColumnIndexOrThrow(_cursor, "p_whatsapp");
          final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "p_facebook");
          final int _cursorIndexOfMb = CursorUtil.getColumnIndexOrThrow(_cursor, "p_mb");
          final int _cursorIndexOfSms = CursorUtil.getColumnIndexOrThrow(_cursor, "p_sms");
          final int _cursorIndexOfMin = CursorUtil.getColumnIndexOrThrow(_cursor, "p_min");
          final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "p_days");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "p_price");
          final int _cursorIndexOfPosNfd = CursorUtil.getColumnIndexOrThrow(_cursor, "p_pos_nfd");
          final int _cursorIndexOfUssdMenuNum = CursorUtil.getColumnIndexOrThrow(_cursor, "p_ussd_menu_num");
          final int _cursorIndexOfNfdId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_nfd_id");
          final ServicePackage _result;
          // Only the first matching row is read. With no match, the LiveData emits null, so
          // observers must accept null.
          if(_cursor.moveToFirst()) {
            final int _tmpPkid;
            _tmpPkid = _cursor.getInt(_cursorIndexOfPkid);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpSubtype;
            _tmpSubtype = _cursor.getInt(_cursorIndexOfSubtype);
            final String _tmpNameAr;
            _tmpNameAr = _cursor.getString(_cursorIndexOfNameAr);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final int _tmpWhatsapp;
            _tmpWhatsapp = _cursor.getInt(_cursorIndexOfWhatsapp);
            final int _tmpFacebook;
            _tmpFacebook = _cursor.getInt(_cursorIndexOfFacebook);
            final int _tmpMb;
            _tmpMb = _cursor.getInt(_cursorIndexOfMb);
            final int _tmpSms;
            _tmpSms = _cursor.getInt(_cursorIndexOfSms);
            final int _tmpMin;
            _tmpMin = _cursor.getInt(_cursorIndexOfMin);
            final int _tmpDays;
            _tmpDays = _cursor.getInt(_cursorIndexOfDays);
            final double _tmpPrice;
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final int _tmpPosNfd;
            _tmpPosNfd = _cursor.getInt(_cursorIndexOfPosNfd);
            final int _tmpUssdMenuNum;
            _tmpUssdMenuNum = _cursor.getInt(_cursorIndexOfUssdMenuNum);
            final int _tmpNfdId;
            _tmpNfdId = _cursor.getInt(_cursorIndexOfNfdId);
            // Uses the same field order as the list readers, so a ServicePackage column change
            // must be mirrored here too.
            _result = new ServicePackage(_tmpPkid,_tmpType,_tmpSubtype,_tmpNameAr,_tmpNameEn,_tmpWhatsapp,_tmpFacebook,_tmpMb,_tmpSms,_tmpMin,_tmpDays,_tmpPrice,_tmpPosNfd,_tmpUssdMenuNum,_tmpNfdId);
          } else {
            // Reached for an id that was never inserted, and for every id once deleteAll has
            // emptied the table.
            _result = null;
          }
          return _result;
        } finally {
          // Closed on every path, including when no row matched.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound id stays with this query until it is released here.
        _statement.release();
      }
    });
  }
}
