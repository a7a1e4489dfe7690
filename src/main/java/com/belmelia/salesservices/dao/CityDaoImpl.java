/*
 * Stores and lists cities in city_table through Room. insertAll writes a batch with INSERT OR
 * REPLACE inside one transaction and resumes the caller through the Continuation, while getAll
 * returns LiveData that re-queries the table whenever Room reports a change to it. Both work on
 * the RoomDatabase given to the constructor, which also prepares the insert adapter and a shared
 * statement that deletes every row.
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

import com.belmelia.salesservices.entity.City;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class CityDaoImpl implements CityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<City> __insertionAdapterOfCity;

  private final SharedSQLiteStatement __deleteStatement;

  public CityDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCity = new EntityInsertionAdapter<City>(__db) {
      @Override
      public String createQuery() {
        // Unlike the area insert, cityId is bound directly with no nullif, so a cityId of 0 is
        // stored as 0; on any uniqueness conflict REPLACE deletes the old row before inserting the
        // new one.
        return "INSERT OR REPLACE INTO `city_table` (`cityId`,`cityName`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
        stmt.bindLong(1, value.getCityId());
        // A null name becomes SQL NULL, and getAll reads it back as null through getString.
        if (value.getCityName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCityName());
        }
      }
    };
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from city_table ";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<City>> getAll() {
    final String _sql = "select * from city_table ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Pooled query with no arguments, held until finalize releases it; the callable reruns outside
    // a transaction on each invalidation of city_table, and the missing ORDER BY leaves row order
    // up to SQLite.
    return __db.getInvalidationTracker().createLiveData(new String[]{"city_table"}, false, new Callable<List<City>>() {
      @Override
      public List<City> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name before the loop, and a missing column throws
          // instead of reading a wrong index.
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "cityId");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
          final List<City> _result = new ArrayList<City>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final City _item;
            final int _tmpCityId;
            _tmpCityId = _cursor.getInt(_cursorIndexOfCityId);
            final String _tmpCityName;
            _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
            // Both columns are constructor arguments, so each City is complete in one call, unlike
            // Area, which needs setId afterwards.
            _item = new City(_tmpCityId,_tmpCityName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object insertAll(final List<City> cities, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row of the batch, so callers never see half a list written.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCity.insert(cities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
