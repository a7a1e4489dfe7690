/*
 * Reads and writes rows of area_table through Room: a batch insert-or-replace, a delete of every
 * row, and an observable query that lists all areas. The two writes hand a Callable to
 * CoroutinesRoom.execute and finish through the given Continuation, each inside its own
 * transaction. The read returns LiveData that re-runs the select whenever Room's invalidation
 * tracker reports a change to area_table, so rows written by insertAll or cleared by deleteAll
 * reach observers. All three work on the one RoomDatabase passed to the constructor, which also
 * builds the prepared insert and delete statements.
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

import com.belmelia.salesservices.entity.Area;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class AreaDaoImpl implements AreaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Area> __insertionAdapterOfArea;

  private final SharedSQLiteStatement __deleteStatement;

  public AreaDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Compiles the insert once and binds each Area in turn; the placeholder order in bind must
    // match the column list in createQuery.
    this.__insertionAdapterOfArea = new EntityInsertionAdapter<Area>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id when it is 0
        return "INSERT OR REPLACE INTO `area_table` (`id`,`cityId`,`areaName`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Area value) {
        // The id column is filled from getId(). Through nullif, a value of 0 inserts a new
        // row with an id chosen by SQLite, while any other value replaces the row holding that id.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCityId());
        // A null name is bound as SQL NULL rather than passed to bindString.
        if (value.getAreaName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAreaName());
        }
      }
    };
    // One reusable statement with no WHERE clause, so it removes every row of area_table; each
    // user acquires it and must release it afterwards.
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from area_table ";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<Area> areas, Continuation<? super Unit> continuation) {
    // The explicit begin, mark-successful and end around the batch make the whole list commit
    // together: if insert throws partway, setTransactionSuccessful is skipped and endTransaction
    // rolls back every row. An empty list commits an empty transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfArea.insert(areas);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
        __db.beginTransaction();
        try {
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

  @Override
  public LiveData<List<Area>> getAll() {
    final String _sql = "select * from area_table ";
    // Zero bind arguments; the pooled query stays held for the life of the LiveData and is
    // released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs the query outside a transaction, and the callable runs again on each
    // invalidation of area_table; with no ORDER BY, rows come back in whatever order SQLite
    // returns them.
    return __db.getInvalidationTracker().createLiveData(new String[]{"area_table"}, false, new Callable<List<Area>>() {
      @Override
      public List<Area> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // This value is passed to setId, mirroring how the insert writes getId()
          // into id.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "cityId");
          final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
          // Sized to the row count so the list never has to grow; an empty table gives an empty
          // list, not null.
          final List<Area> _result = new ArrayList<Area>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Area _item;
            final int _tmpCityId;
            _tmpCityId = _cursor.getInt(_cursorIndexOfCityId);
            final String _tmpAreaName;
            _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
            _item = new Area(_tmpCityId,_tmpAreaName);
            // the id column is not a constructor argument and is set afterwards
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query when this callable is garbage collected, not when observers stop
      // listening.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
