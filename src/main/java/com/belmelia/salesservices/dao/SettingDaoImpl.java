/*
 * Prepares the Room statements for setting_table: an insert-or-replace adapter for Setting rows
 * and a statement that deletes every row, both built on the RoomDatabase passed in.
 */
package com.belmelia.salesservices.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmelia.salesservices.entity.Setting;

@SuppressWarnings("unchecked")
public final class SettingDaoImpl implements SettingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Setting> __insertionAdapterOfSetting;

  private final SharedSQLiteStatement __deleteStatement;

  public SettingDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id when it is 0
        return "INSERT OR REPLACE INTO `setting_table` (`settingId`,`settingName`,`settingValue`,`settingGroup`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // getId goes to settingId, the first placeholder, so the nullif rule in createQuery
        // applies to it and not to settingGroup.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Name and value map null to SQL NULL, while the group is bound with bindLong and has no
        // null branch.
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
        stmt.bindLong(4, value.getGroup());
      }
    };
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from setting_table ";
        return _query;
      }
    };
  }
}
