/*
 * Keeps contract records in one SQLite table through Room and tracks each record by a status held
 * as '0' to '3'. A record enters through insertContract. Later status changes are written by
 * identifier through updateContract or updateContractDetails. lockExpired and lockById mark rows
 * by setting contTimeOut to 9999 and keep the rows. Screens watch rows through search and
 * getByStatus, whose LiveData re-runs after every committed write to the table, while getById,
 * getAllContracts and getPending read once. A column added to the table has to be added to both
 * adapters, all five readers and the Contract constructor together.
 */
package com.belmelia.salesservices.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmelia.salesservices.entity.Contract;
import com.belmelia.salesservices.entity.DateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO over srs_contract_table. Write methods run through CoroutinesRoom in an explicit
 * transaction and finish by resuming the given Continuation. The list queries that return LiveData
 * re-query whenever the table changes. Entity property names differ from the column names, and
 * every method uses the same fixed correspondence.
 */
public final class ContractDaoImpl implements ContractDao {
    /**
     * Every method reads and writes through this one database. The adapters and statement holders
     * below are built against the same object.
     */
    private final RoomDatabase __db;

    /**
     * Used only by insertContract, to bind a whole Contract into the OR REPLACE insert.
     */
    private final EntityInsertionAdapter<Contract> __insertionAdapterOfContract;

    /**
     * One converter serves all reads and writes. A null from dateToLong is stored as NULL, and a
     * NULL column reaches longToDate as null.
     */
    private final DateConverter __dateConverter = new DateConverter();

    /**
     * Binds a whole Contract into an UPDATE OR ABORT that picks its row by the id column, which
     * holds the serial.
     */
    private final EntityDeletionOrUpdateAdapter<Contract> __updateAdapterOfContract;

    /**
     * Holds the single-row flag statement that lockById runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfLockById;

    /**
     * Holds the bulk flag statement that lockExpired runs. It takes no arguments.
     */
    private final SharedSQLiteStatement __preparedStmtOfLockExpired;

    /**
     * Holds the identifier-keyed status update that updateContract runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateContract;

    /**
     * Holds updateContractDetails' statement, which is updateContract's statement plus a syncId
     * guard.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateContractDetails;

    /**
     * Holds the row removal that deleteById runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * Each SharedSQLiteStatement holds one reusable compiled statement, and every method acquires
     * it, binds, executes and releases it. The insert and update adapters bind a whole Contract in
     * the column order of their createQuery.
     */
    public ContractDaoImpl(RoomDatabase __db) {
        // Nothing runs against the database here. Each holder only returns its SQL from
        // createQuery, and a statement is compiled when a method first acquires it.
        this.__db = __db;
        // insertContract passes each Contract to this adapter. The adapter acquires its shared
        // statement, calls bind below, executes the insert and releases the statement.
        this.__insertionAdapterOfContract = new EntityInsertionAdapter<Contract>(__db) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` writes a serial of 0 as NULL rather than as id 0; for an integer
                // primary key, SQLite then picks the next row id. OR REPLACE first deletes any row
                // that conflicts on a unique key, so inserting a Contract whose serial already
                // exists overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `srs_contract_table` (`id`,`identifier`,`syncId`,`sim`,`firstName`,`middleName`,`thirdName`,`lastName`,`city`,`area`,`street`,`birthDate`,`sex`,`idType`,`idNo`,`idIssueDate`,`idPhoto`,`idBackPhoto`,`contractPhoto`,`posCode`,`addDate`,`posPhoneSim`,`contStatus`,`contStatusError`,`contStatusDate`,`contTimeOut`,`PkId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contract value) {
                // Positions follow the column list in createQuery one for one. getSerial feeds
                // id, and the status getters feed the cont* columns. Reordering either side
                // stores values in the wrong columns without any error.
                stmt.bindLong(1, value.getSerial());
                // Every text column follows this pattern: a null getter result binds NULL, and
                // anything else binds as text. serial, syncId, contTimeOut and PkId go through
                // bindLong with no such check, so this adapter never writes NULL into those four
                // columns.
                if (value.getIdentifier() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getIdentifier());
                }
                // syncId is always written as a number, 0 included. On the read side getInt would
                // also turn a NULL into 0, so a loaded Contract shows 0 in both cases.
                stmt.bindLong(3, value.getSyncId());
                if (value.getSim() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSim());
                }
                // Positions 5 to 8 hold the four name parts that search joins with spaces. An
                // empty string here keeps the joined name non-NULL, while null makes the whole
                // joined name NULL for that row.
                if (value.getFirstName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFirstName());
                }
                if (value.getMiddleName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMiddleName());
                }
                if (value.getThirdName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getThirdName());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLastName());
                }
                // city, area and street at positions 9 to 11 are stored as plain text, and no
                // statement in this class filters on them.
                if (value.getCity() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCity());
                }
                if (value.getArea() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getArea());
                }
                if (value.getStreet() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getStreet());
                }
                final Long _tmp;
                // Dates pass through the converter before binding, so a null result binds NULL
                // rather than a number.
                _tmp = __dateConverter.dateToLong(value.getBirthDate());
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp);
                }
                // sex, idType and idNo at positions 13 to 15 follow the same null rule, and no
                // query here filters on them.
                if (value.getSex() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getSex());
                }
                if (value.getIdType() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getIdType());
                }
                if (value.getIdNo() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getIdNo());
                }
                final Long _tmp_1;
                // The ID issue date goes through the same converter as the birth date, so both
                // columns hold whatever Long dateToLong returns, or NULL.
                _tmp_1 = __dateConverter.dateToLong(value.getIdIssueDate());
                if (_tmp_1 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_1);
                }
                // The three photo columns at positions 17 to 19 hold whatever strings the getters
                // return. Nothing in this class reads their content or checks it.
                if (value.getIdPhoto() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getIdPhoto());
                }
                if (value.getIdBackPhoto() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getIdBackPhoto());
                }
                if (value.getContractPhoto() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getContractPhoto());
                }
                // posCode at position 20 and posPhoneSim at position 22 are plain text under the
                // same null rule.
                if (value.getPosCode() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getPosCode());
                }
                final Long _tmp_2;
                // addDate sets list order: search and getByStatus sort on this column in
                // descending order, so rows with larger stored values come first.
                _tmp_2 = __dateConverter.dateToLong(value.getAddDate());
                if (_tmp_2 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, _tmp_2);
                }
                if (value.getPosPhoneSim() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getPosPhoneSim());
                }
                // contStatus comes from getStatus. getByStatus, getAllContracts, getPending and
                // lockExpired compare this column with the texts '0' to '3', so the string stored
                // here decides which lists a row appears in.
                if (value.getStatus() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getStatus());
                }
                if (value.getStatusError() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getStatusError());
                }
                final Long _tmp_3;
                // The update and time-out statements write and compare contStatusDate as epoch
                // milliseconds. The Long from dateToLong must be in that unit, or the time-out
                // check compares mismatched values.
                _tmp_3 = __dateConverter.dateToLong(value.getStatusDate());
                if (_tmp_3 == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindLong(25, _tmp_3);
                }
                // contTimeOut holds the hour count that the time-out statement divides by 24. 9999
                // is the value both flagging statements write and the search time-out branch
                // selects.
                stmt.bindLong(26, value.getTimeOut());
                // PkId takes the last position. It is a column separate from id, and no statement
                // here filters on it.
                stmt.bindLong(27, value.getPkId());
            }
        };
        // Overwrites every column of one existing row with a Contract's values, picking the row by
        // id. A Contract whose serial matches no row changes nothing and raises no error.
        this.__updateAdapterOfContract = new EntityDeletionOrUpdateAdapter<Contract>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail and undo this statement, unlike the
                // insert's OR REPLACE. id is set to its own value and also keys the WHERE clause,
                // so the serial decides which row changes.
                return "UPDATE OR ABORT `srs_contract_table` SET `id` = ?,`identifier` = ?,`syncId` = ?,`sim` = ?,`firstName` = ?,`middleName` = ?,`thirdName` = ?,`lastName` = ?,`city` = ?,`area` = ?,`street` = ?,`birthDate` = ?,`sex` = ?,`idType` = ?,`idNo` = ?,`idIssueDate` = ?,`idPhoto` = ?,`idBackPhoto` = ?,`contractPhoto` = ?,`posCode` = ?,`addDate` = ?,`posPhoneSim` = ?,`contStatus` = ?,`contStatusError` = ?,`contStatusDate` = ?,`contTimeOut` = ?,`PkId` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contract value) {
                // Positions 1 to 27 match the insertion adapter exactly, with the same
                // getter-to-column mapping. Only position 28, the WHERE key, is extra.
                stmt.bindLong(1, value.getSerial());
                if (value.getIdentifier() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getIdentifier());
                }
                // As in the insert, syncId binds with no null check, and the text and date columns
                // below follow the same null rules.
                stmt.bindLong(3, value.getSyncId());
                if (value.getSim() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSim());
                }
                if (value.getFirstName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFirstName());
                }
                if (value.getMiddleName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMiddleName());
                }
                if (value.getThirdName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getThirdName());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLastName());
                }
                if (value.getCity() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCity());
                }
                if (value.getArea() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getArea());
                }
                if (value.getStreet() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getStreet());
                }
                final Long _tmp;
                _tmp = __dateConverter.dateToLong(value.getBirthDate());
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp);
                }
                if (value.getSex() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getSex());
                }
                if (value.getIdType() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getIdType());
                }
                if (value.getIdNo() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getIdNo());
                }
                final Long _tmp_1;
                _tmp_1 = __dateConverter.dateToLong(value.getIdIssueDate());
                if (_tmp_1 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_1);
                }
                if (value.getIdPhoto() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getIdPhoto());
                }
                if (value.getIdBackPhoto() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getIdBackPhoto());
                }
                if (value.getContractPhoto() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getContractPhoto());
                }
                if (value.getPosCode() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getPosCode());
                }
                final Long _tmp_2;
                _tmp_2 = __dateConverter.dateToLong(value.getAddDate());
                if (_tmp_2 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, _tmp_2);
                }
                if (value.getPosPhoneSim() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getPosPhoneSim());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getStatus());
                }
                if (value.getStatusError() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getStatusError());
                }
                final Long _tmp_3;
                _tmp_3 = __dateConverter.dateToLong(value.getStatusDate());
                if (_tmp_3 == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindLong(25, _tmp_3);
                }
                // contTimeOut is overwritten with the Contract's value, so writing back a Contract
                // that holds 9999 keeps the row flagged, and any other value clears the flag.
                stmt.bindLong(26, value.getTimeOut());
                stmt.bindLong(27, value.getPkId());
                // WHERE `id` = ?
                stmt.bindLong(28, value.getSerial());
            }
        };
        // lockById fills the one placeholder with a value of the id column. An id that matches no
        // row changes nothing. contStatus is not touched, so the flagged row stays in whatever
        // status list it was in.
        this.__preparedStmtOfLockById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This does not remove the row. It sets contTimeOut to 9999, the value that the
                // timeOutFlag branch of search selects and that the time-out statement below
                // skips.
                return "update srs_contract_table set contTimeOut=9999 where id = ?";
            }
        };
        // Flags status '3' contracts whose time-out (in hours) has elapsed since contStatusDate
        this.__preparedStmtOfLockExpired = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Integer division: contTimeOut/24 drops the remainder, so 48 becomes '-2 day', 30
                // becomes '-1 day', and any value under 24 becomes '-0 day'. With '-0 day' a row
                // is flagged as soon as its status date is not in the future. A NULL contTimeOut
                // makes the modifier NULL, and that row is never flagged. The right-hand side
                // turns the cutoff into epoch milliseconds, the same unit the update statements
                // write into contStatusDate. datetime() works in whole seconds, so the cutoff is
                // truncated to the second. The `contTimeOut!=9999` guard keeps already flagged
                // rows from being rewritten on every run.
                return "update srs_contract_table set contTimeOut=9999 where contStatus='3' and contTimeOut!=9999 and  contStatusDate <= (julianday(datetime('now','-'||(contTimeOut/24)||' day')) - 2440587.5)*86400000  ";
            }
        };
        // Placeholders, in order: 1 syncId, 2 status, 3 statusError, 4 timeOut, 5 identifier, 6
        // status, 7 statusError. The row is chosen by identifier, so every row sharing that
        // identifier changes together. Writing timeOut replaces a 9999 flag, and the new
        // contStatusDate restarts the lockExpired clock. For example, status 3 with timeOut 48
        // lets lockExpired flag the row once two days have passed.
        this.__preparedStmtOfUpdateContract = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // status fills both positions 2 and 6, and statusError fills both 3 and 7. A row
                // is therefore changed only when its current contStatus and its current
                // contStatusError both differ from the new values. In SQL a comparison with NULL
                // is never true, so a null statusError updates nothing, and neither does a row
                // whose contStatusError is NULL. contStatusDate is set to now in epoch
                // milliseconds because julianday 2440587.5 is 1970-01-01 00:00 UTC. For example,
                // julianday 2440588.5 gives 1.0 × 86400000 = 86400000, one day after the epoch.
                return "update srs_contract_table set syncId=? , contStatus =?,contStatusError=? ,contStatusDate =(julianday('now') - 2440587.5)*86400000 ,contTimeOut=? where identifier =? and contStatus !=? and contStatusError!=? ";
            }
        };
        // Placeholders, in order: 1 syncId, 2 status, 3 statusError, 4 timeOut, 5 identifier, 6
        // syncId again, 7 status, 8 statusError. Apart from the syncId guard, it writes the same
        // columns as updateContract and has the same effect on contTimeOut and contStatusDate.
        this.__preparedStmtOfUpdateContractDetails = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This is the same statement as updateContract plus `? != 0`, which is bound to
                // syncId. A syncId of 0 therefore leaves every row untouched. The placeholders
                // after position 5 shift by one compared with updateContract.
                return "update srs_contract_table set syncId=? , contStatus =?,contStatusError=? ,contStatusDate =(julianday('now') - 2440587.5)*86400000 ,contTimeOut=? where identifier =? and ? != 0 and contStatus !=? and contStatusError!=? ";
            }
        };
        // deleteById fills the placeholder with a value of the id column. The row then disappears
        // from every list, flagged ones included, and an unknown id deletes nothing.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This removes the row outright. The statement prepared as LockById above only
                // changes contTimeOut.
                return "delete from srs_contract_table where id = ?";
            }
        };
    }

    /**
     * Returns Object because this is the Java form of a suspend function. The Long row id reaches
     * the caller through $completion after the transaction commits.
     */
    @Override
    public Object insertContract(final Contract contract, final Continuation<? super Long> $completion) {
        // true routes the work through Room's transaction executor. The explicit begin and end
        // make a throw from the insert roll back, because setTransactionSuccessful is then
        // skipped.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The transaction opens inside call, so it belongs to the thread Room runs this
                // work on, not to the caller's thread.
                __db.beginTransaction();
                try {
                    // Returns the row id SQLite gave the inserted row. Under OR REPLACE this is
                    // the id of the replacement row.
                    final Long _result = __insertionAdapterOfContract.insertAndReturnId(contract);
                    // Marking success before endTransaction is what makes endTransaction commit.
                    // The id is returned from inside the try, and the commit still happens in
                    // finally before the value leaves call.
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object lockById(final int id, final Continuation<? super Unit> $completion) {
        // Completes with Unit through $completion once the flag is committed, in the same suspend
        // form as the other writers.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Binding happens before the transaction begins. The statement is released in
                // finally, after endTransaction, so it is returned even when the update throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfLockById.acquire();
                // acquire returns the cached compiled statement when it is free, or a new one when
                // another call holds it. The release in finally puts it back for the next call to
                // reuse.
                _stmt.bindLong(1, id);
                __db.beginTransaction();
                try {
                    // The count of changed rows is not returned, so lockById for an id that does
                    // not exist completes just like one that flagged a row.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfLockById.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object lockExpired(final Continuation<? super Unit> $completion) {
        // Example: a row that updateContract set to status 3 with contTimeOut 72 gets a cutoff
        // three days back. This call flags it once its contStatusDate is at least three days old
        // and skips it until then.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Takes no arguments. It flags every status '3' row whose time-out has run out and
                // leaves all other rows alone.
                final SupportSQLiteStatement _stmt = __preparedStmtOfLockExpired.acquire();
                // The statement has no placeholders, so nothing is bound between acquire and the
                // transaction.
                __db.beginTransaction();
                try {
                    // All qualifying rows change in this one statement, so the flags are committed
                    // together or, if it throws, not at all.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfLockExpired.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object updateContract(final int syncId, final String identifier, final int status,
                                 final String statusError, final int timeOut,
                                 final Continuation<? super Unit> $completion) {
        // Example: a row with identifier X at status 1 with error text e1, called with status 3,
        // statusError e2 and timeOut 48, gets the new syncId, status 3, e2, the current time and
        // 48. The same call again changes nothing, because contStatus now equals the new status.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContract.acquire();
                // Positions 2 and 6 both take status, and positions 3 and 7 both take statusError,
                // matching the repeated placeholders in the SQL. If only one of a pair changes,
                // the guard compares against a different value from the one written.
                _stmt.bindLong(1, syncId);
                _stmt.bindLong(2, status);
                if (statusError == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindString(3, statusError);
                }
                // timeOut is written as given. Passing 9999 leaves the row counted as flagged by
                // getByStatus and skipped by lockExpired.
                _stmt.bindLong(4, timeOut);
                if (identifier == null) {
                    _stmt.bindNull(5);
                } else {
                    _stmt.bindString(5, identifier);
                }
                // This is the second copy of status, for the `contStatus != ?` guard.
                _stmt.bindLong(6, status);
                if (statusError == null) {
                    _stmt.bindNull(7);
                } else {
                    _stmt.bindString(7, statusError);
                }
                // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction rolls back.
                __db.beginTransaction();
                try {
                    // A call whose identifier matches nothing, or whose guards exclude every row,
                    // completes normally with no row changed.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfUpdateContract.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteById(final int id, final Continuation<? super Unit> $completion) {
        // Completes with Unit whether or not a row had that id.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
                _stmt.bindLong(1, id);
                __db.beginTransaction();
                try {
                    // Once the delete commits, the table changes, so any LiveData from search or
                    // getByStatus re-runs its query and drops the row.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteById.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object updateContractDetails(final int syncId, final String identifier,
                                        final int status, final String statusError, final int timeOut,
                                        final Continuation<? super Unit> $completion) {
        // Example: with syncId 0, the `? != 0` test is false for every row, so the call completes
        // without writing. With syncId 7, it acts like updateContract called with the same
        // arguments.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContractDetails.acquire();
                // Position 1 writes syncId into the row and position 6 tests it. Both take the
                // same argument, so this method never writes a syncId of 0.
                _stmt.bindLong(1, syncId);
                _stmt.bindLong(2, status);
                if (statusError == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindString(3, statusError);
                }
                _stmt.bindLong(4, timeOut);
                if (identifier == null) {
                    _stmt.bindNull(5);
                } else {
                    _stmt.bindString(5, identifier);
                }
                // syncId is bound again here for the `? != 0` guard, so a syncId of 0 updates no
                // row.
                _stmt.bindLong(6, syncId);
                // From here on, the positions are updateContract's shifted by one: status at 7 and
                // statusError at 8.
                _stmt.bindLong(7, status);
                if (statusError == null) {
                    _stmt.bindNull(8);
                } else {
                    _stmt.bindString(8, statusError);
                }
                __db.beginTransaction();
                try {
                    // As in the other writers, a throw here skips setTransactionSuccessful, so
                    // nothing is committed, and finally still releases the statement.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfUpdateContractDetails.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Returns Object as a suspend function and completes with the matching Contract, or null when
     * no row has that id.
     */
    @Override
    public Object getById(final int id, final Continuation<? super Contract> $completion) {
        // This filters on the id column, not on the identifier column.
        final String _sql = "select * from srs_contract_table where id = ?";
        // The query object comes from Room's shared pool with room for one argument. id is bound
        // before the read is scheduled, so the Callable only runs the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        // false runs this as a plain read outside the transaction executor.
        return CoroutinesRoom.execute(__db, false, new Callable<Contract>() {
            @Override
            public Contract call() throws Exception {
                // false asks DBUtil for the cursor as it is, without copying the rows into memory
                // first, and null passes no cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name, so `select *` may return them in any order.
                    // getColumnIndexOrThrow throws if the table lacks any of these columns.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    // Every index is resolved before any row is read, so a missing column fails
                    // before any Contract is built.
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    // The read side uses the same mapping the adapters bind.
                    final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
                    final int _cursorIndexOfSim = CursorUtil.getColumnIndexOrThrow(_cursor, "sim");
                    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
                    final int _cursorIndexOfMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "middleName");
                    final int _cursorIndexOfThirdName = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdName");
                    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
                    final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                    final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate");
                    final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
                    final int _cursorIndexOfIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "idType");
                    final int _cursorIndexOfIdNo = CursorUtil.getColumnIndexOrThrow(_cursor, "idNo");
                    final int _cursorIndexOfIdIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "idIssueDate");
                    final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idPhoto");
                    final int _cursorIndexOfIdBackPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idBackPhoto");
                    final int _cursorIndexOfContractPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "contractPhoto");
                    final int _cursorIndexOfPosCode = CursorUtil.getColumnIndexOrThrow(_cursor, "posCode");
                    final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
                    final int _cursorIndexOfPosPhoneSim = CursorUtil.getColumnIndexOrThrow(_cursor, "posPhoneSim");
                    // In every reader, the entity's status, statusError, statusDate and timeOut
                    // properties come from the columns prefixed with cont, and the id column is
                    // kept aside for setSerial.
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatus");
                    final int _cursorIndexOfStatusError = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusError");
                    final int _cursorIndexOfStatusDate = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusDate");
                    final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "contTimeOut");
                    final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "PkId");
                    final Contract _result;
                    // Only the first row is used. When no row matches, the result is null, not an
                    // exception.
                    if (_cursor.moveToFirst()) {
                        final String _tmpIdentifier;
                        // Text columns are read with getString, which returns null for NULL, so a
                        // loaded Contract carries the same nulls the adapters stored.
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final int _tmpSyncId;
                        // getInt yields 0 for a NULL syncId, while the string columns come back as
                        // null.
                        _tmpSyncId = _cursor.getInt(_cursorIndexOfSyncId);
                        final String _tmpSim;
                        _tmpSim = _cursor.getString(_cursorIndexOfSim);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        final String _tmpMiddleName;
                        _tmpMiddleName = _cursor.getString(_cursorIndexOfMiddleName);
                        final String _tmpThirdName;
                        _tmpThirdName = _cursor.getString(_cursorIndexOfThirdName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        final String _tmpCity;
                        _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        final String _tmpArea;
                        _tmpArea = _cursor.getString(_cursorIndexOfArea);
                        final String _tmpStreet;
                        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                        final Long _tmpBirthDate;
                        // The isNull check keeps a NULL date from being read as 0 by getLong, so
                        // longToDate receives null instead of the epoch.
                        if (_cursor.isNull(_cursorIndexOfBirthDate)) {
                            _tmpBirthDate = null;
                        } else {
                            _tmpBirthDate = _cursor.getLong(_cursorIndexOfBirthDate);
                        }
                        final Date _tmpBirthDate_1;
                        _tmpBirthDate_1 = __dateConverter.longToDate(_tmpBirthDate);
                        final String _tmpSex;
                        _tmpSex = _cursor.getString(_cursorIndexOfSex);
                        final String _tmpIdType;
                        _tmpIdType = _cursor.getString(_cursorIndexOfIdType);
                        final String _tmpIdNo;
                        _tmpIdNo = _cursor.getString(_cursorIndexOfIdNo);
                        final Long _tmpIdIssueDate;
                        if (_cursor.isNull(_cursorIndexOfIdIssueDate)) {
                            _tmpIdIssueDate = null;
                        } else {
                            _tmpIdIssueDate = _cursor.getLong(_cursorIndexOfIdIssueDate);
                        }
                        final Date _tmpIdIssueDate_1;
                        // The issue date, the add date and the status date below all repeat the
                        // birth-date pattern: the isNull test first, then the converter.
                        _tmpIdIssueDate_1 = __dateConverter.longToDate(_tmpIdIssueDate);
                        final String _tmpIdPhoto;
                        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
                        final String _tmpIdBackPhoto;
                        _tmpIdBackPhoto = _cursor.getString(_cursorIndexOfIdBackPhoto);
                        final String _tmpContractPhoto;
                        _tmpContractPhoto = _cursor.getString(_cursorIndexOfContractPhoto);
                        final String _tmpPosCode;
                        _tmpPosCode = _cursor.getString(_cursorIndexOfPosCode);
                        final Long _tmpAddDate;
                        if (_cursor.isNull(_cursorIndexOfAddDate)) {
                            _tmpAddDate = null;
                        } else {
                            _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
                        }
                        final Date _tmpAddDate_1;
                        _tmpAddDate_1 = __dateConverter.longToDate(_tmpAddDate);
                        final String _tmpPosPhoneSim;
                        _tmpPosPhoneSim = _cursor.getString(_cursorIndexOfPosPhoneSim);
                        final String _tmpStatus;
                        // contStatus is read back as text, the same form in which getByStatus and
                        // the other filters compare it.
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final String _tmpStatusError;
                        _tmpStatusError = _cursor.getString(_cursorIndexOfStatusError);
                        final Long _tmpStatusDate;
                        if (_cursor.isNull(_cursorIndexOfStatusDate)) {
                            _tmpStatusDate = null;
                        } else {
                            _tmpStatusDate = _cursor.getLong(_cursorIndexOfStatusDate);
                        }
                        final Date _tmpStatusDate_1;
                        _tmpStatusDate_1 = __dateConverter.longToDate(_tmpStatusDate);
                        final int _tmpTimeOut;
                        // getInt yields 0 for a NULL contTimeOut. Such a row shows 0 hours in the
                        // Contract, yet lockExpired never flags it, because its day modifier is
                        // NULL.
                        _tmpTimeOut = _cursor.getInt(_cursorIndexOfTimeOut);
                        final int _tmpPkId;
                        // PkId is read with getInt as well, so a NULL comes back as 0.
                        _tmpPkId = _cursor.getInt(_cursorIndexOfPkId);
                        // Constructor arguments are positional and mirror the adapters' bind
                        // order. id is not among them, so it is set afterwards through setSerial.
                        _result = new Contract(_tmpIdentifier, _tmpSyncId, _tmpSim,
                                _tmpFirstName, _tmpMiddleName, _tmpThirdName, _tmpLastName,
                                _tmpCity, _tmpArea, _tmpStreet, _tmpBirthDate_1, _tmpSex, _tmpIdType,
                                _tmpIdNo, _tmpIdIssueDate_1, _tmpIdPhoto, _tmpIdBackPhoto, _tmpContractPhoto,
                                _tmpPosCode, _tmpAddDate_1, _tmpPosPhoneSim, _tmpStatus, _tmpStatusError,
                                _tmpStatusDate_1, _tmpTimeOut, _tmpPkId);
                        // id, like syncId, contTimeOut and PkId, is read as an int.
                        _result.setSerial(_cursor.getInt(_cursorIndexOfId));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closing the cursor in finally also covers a throw from getColumnIndexOrThrow
                    // or from the Contract constructor.
                    _cursor.close();
                    // The query runs once, so the statement goes back to the pool as soon as the
                    // cursor closes.
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns at once without touching the database. The query first runs when the LiveData gets
     * an active observer, and runs again after each committed change to the table.
     */
    @Override
    public LiveData<List<Contract>> search(final String searchString) {
        // Matches the search text anywhere in sim or in the four name parts joined by spaces.
        // nullif(?, 'XYZ') turns the text 'XYZ' into NULL, and a NULL pattern matches no row; a
        // null searchString behaves the same way. An empty string gives '%%' and matches every row
        // whose sim or joined name is not NULL. If any single name part is NULL the joined name is
        // NULL, so that row can match through sim only. SQLite LIKE ignores case only for ASCII
        // letters.
        final String _sql = "select * from srs_contract_table where sim like '%'||nullif(?,'XYZ')||'%' or firstName||' '||middleName||' '||thirdName||' '||lastName like '%'||nullif(?,'XYZ')||'%' order by addDate desc";
        // Example: searching 2345 gives the pattern '%2345%', which matches a sim of 0912345678.
        // Name parts a, b, c and d join to 'a b c d', so searching 'b c' matches across the middle
        // and third names.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // The same value fills both placeholders, once for the sim match and once for the name
        // match.
        if (searchString == null) {
            // searchString goes into both placeholders unchanged, so a % or _ in the text acts as
            // a LIKE wildcard.
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, searchString);
        }
        if (searchString == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, searchString);
        }
        // LiveData re-runs the query whenever srs_contract_table changes, so the bound statement
        // has to outlive each run. It is released in finalize, not after the query.
        return __db.getInvalidationTracker().createLiveData(new String[]{"srs_contract_table"}, false,
                new Callable<List<Contract>>() {
                    @Override
                    public List<Contract> call() throws Exception {
                        // Every re-run of this LiveData uses the statement bound above, so the
                        // search text stays fixed for the life of the LiveData. A different text
                        // needs a new call to search.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Same column mapping as getById.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                            final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
                            final int _cursorIndexOfSim = CursorUtil.getColumnIndexOrThrow(_cursor, "sim");
                            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
                            final int _cursorIndexOfMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "middleName");
                            final int _cursorIndexOfThirdName = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdName");
                            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
                            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                            final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
                            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                            final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate");
                            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
                            final int _cursorIndexOfIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "idType");
                            final int _cursorIndexOfIdNo = CursorUtil.getColumnIndexOrThrow(_cursor, "idNo");
                            final int _cursorIndexOfIdIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "idIssueDate");
                            final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idPhoto");
                            final int _cursorIndexOfIdBackPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idBackPhoto");
                            final int _cursorIndexOfContractPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "contractPhoto");
                            final int _cursorIndexOfPosCode = CursorUtil.getColumnIndexOrThrow(_cursor, "posCode");
                            final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
                            final int _cursorIndexOfPosPhoneSim = CursorUtil.getColumnIndexOrThrow(_cursor, "posPhoneSim");
                            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatus");
                            final int _cursorIndexOfStatusError = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusError");
                            final int _cursorIndexOfStatusDate = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusDate");
                            final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "contTimeOut");
                            final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "PkId");
                            // The list is pre-sized to the row count. The cursor starts before the
                            // first row, so moveToNext visits every row, and an empty result gives
                            // an empty list, never null.
                            final List<Contract> _result = new ArrayList<Contract>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Contract _item;
                                final String _tmpIdentifier;
                                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                                final int _tmpSyncId;
                                _tmpSyncId = _cursor.getInt(_cursorIndexOfSyncId);
                                final String _tmpSim;
                                _tmpSim = _cursor.getString(_cursorIndexOfSim);
                                final String _tmpFirstName;
                                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                                final String _tmpMiddleName;
                                _tmpMiddleName = _cursor.getString(_cursorIndexOfMiddleName);
                                final String _tmpThirdName;
                                _tmpThirdName = _cursor.getString(_cursorIndexOfThirdName);
                                final String _tmpLastName;
                                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                                final String _tmpCity;
                                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                                final String _tmpArea;
                                _tmpArea = _cursor.getString(_cursorIndexOfArea);
                                final String _tmpStreet;
                                _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                                final Long _tmpBirthDate;
                                if (_cursor.isNull(_cursorIndexOfBirthDate)) {
                                    _tmpBirthDate = null;
                                } else {
                                    _tmpBirthDate = _cursor.getLong(_cursorIndexOfBirthDate);
                                }
                                final Date _tmpBirthDate_1;
                                _tmpBirthDate_1 = __dateConverter.longToDate(_tmpBirthDate);
                                final String _tmpSex;
                                _tmpSex = _cursor.getString(_cursorIndexOfSex);
                                final String _tmpIdType;
                                _tmpIdType = _cursor.getString(_cursorIndexOfIdType);
                                final String _tmpIdNo;
                                _tmpIdNo = _cursor.getString(_cursorIndexOfIdNo);
                                final Long _tmpIdIssueDate;
                                if (_cursor.isNull(_cursorIndexOfIdIssueDate)) {
                                    _tmpIdIssueDate = null;
                                } else {
                                    _tmpIdIssueDate = _cursor.getLong(_cursorIndexOfIdIssueDate);
                                }
                                final Date _tmpIdIssueDate_1;
                                _tmpIdIssueDate_1 = __dateConverter.longToDate(_tmpIdIssueDate);
                                final String _tmpIdPhoto;
                                _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
                                final String _tmpIdBackPhoto;
                                _tmpIdBackPhoto = _cursor.getString(_cursorIndexOfIdBackPhoto);
                                final String _tmpContractPhoto;
                                _tmpContractPhoto = _cursor.getString(_cursorIndexOfContractPhoto);
                                final String _tmpPosCode;
                                _tmpPosCode = _cursor.getString(_cursorIndexOfPosCode);
                                final Long _tmpAddDate;
                                if (_cursor.isNull(_cursorIndexOfAddDate)) {
                                    _tmpAddDate = null;
                                } else {
                                    _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
                                }
                                final Date _tmpAddDate_1;
                                _tmpAddDate_1 = __dateConverter.longToDate(_tmpAddDate);
                                final String _tmpPosPhoneSim;
                                _tmpPosPhoneSim = _cursor.getString(_cursorIndexOfPosPhoneSim);
                                final String _tmpStatus;
                                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                                final String _tmpStatusError;
                                _tmpStatusError = _cursor.getString(_cursorIndexOfStatusError);
                                final Long _tmpStatusDate;
                                if (_cursor.isNull(_cursorIndexOfStatusDate)) {
                                    _tmpStatusDate = null;
                                } else {
                                    _tmpStatusDate = _cursor.getLong(_cursorIndexOfStatusDate);
                                }
                                final Date _tmpStatusDate_1;
                                _tmpStatusDate_1 = __dateConverter.longToDate(_tmpStatusDate);
                                final int _tmpTimeOut;
                                _tmpTimeOut = _cursor.getInt(_cursorIndexOfTimeOut);
                                final int _tmpPkId;
                                _tmpPkId = _cursor.getInt(_cursorIndexOfPkId);
                                _item = new Contract(_tmpIdentifier, _tmpSyncId, _tmpSim,
                                        _tmpFirstName, _tmpMiddleName, _tmpThirdName, _tmpLastName,
                                        _tmpCity, _tmpArea, _tmpStreet, _tmpBirthDate_1, _tmpSex,
                                        _tmpIdType, _tmpIdNo, _tmpIdIssueDate_1, _tmpIdPhoto,
                                        _tmpIdBackPhoto, _tmpContractPhoto, _tmpPosCode, _tmpAddDate_1, _tmpPosPhoneSim,
                                        _tmpStatus, _tmpStatusError, _tmpStatusDate_1, _tmpTimeOut,
                                        _tmpPkId);
                                _item.setSerial(_cursor.getInt(_cursorIndexOfId));
                                // Rows are appended in cursor order, so the list keeps the SQL's
                                // descending addDate order.
                                _result.add(_item);
                            }
                            // Each run builds a new list, which the LiveData delivers to its
                            // observers in place of the previous one.
                            return _result;
                        } finally {
                            // Only the cursor is closed after a run. The bound statement stays
                            // alive for the next re-query.
                            _cursor.close();
                        }
                    }

                    @Override
                    protected void finalize() {
                        // The release is tied to the Callable's lifetime because the same
                        // statement serves every re-run of the query.
                        _statement.release();
                    }
                });
    }

    /**
     * Example: newFlag '1', sentFlag '0', approvedFlag null, rejectedFlag '0' and timeOutFlag '1'
     * return the status 0 rows plus the status 3 rows whose contTimeOut is 9999. A row that
     * lockById flagged while at status 1 comes back through the sentFlag branch, not the
     * timeOutFlag one.
     */
    @Override
    public LiveData<List<Contract>> getByStatus(final String newFlag, final String sentFlag,
                                                final String approvedFlag, final String rejectedFlag,
                                                final String timeOutFlag) {
        // Each flag equal to '1' switches on one branch. A null flag or any other value switches
        // that branch off, and with every flag off the list is empty. rejectedFlag already
        // returns every status '3' row, timed-out ones included, so timeOutFlag adds nothing when
        // rejectedFlag is '1'. On its own, timeOutFlag returns only status '3' rows whose
        // contTimeOut is 9999.
        // Rows with a NULL addDate sort last under `desc`.
        final String _sql = "select * from srs_contract_table where (contStatus = '0' and ? = '1') or (contStatus = '1' and ? = '1') or (contStatus = '2' and ? = '1') or (contStatus = '3' and ? = '1') or (contStatus = '3' and ? = '1' and contTimeOut=9999) order by addDate desc";
        // Five placeholders, one per flag, bound in parameter order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        // Flags are bound as text and compared with the text '1', so a value such as ' 1' or '01'
        // switches its branch off.
        if (newFlag == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, newFlag);
        }
        if (sentFlag == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, sentFlag);
        }
        if (approvedFlag == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, approvedFlag);
        }
        if (rejectedFlag == null) {
            _statement.bindNull(4);
        } else {
            _statement.bindString(4, rejectedFlag);
        }
        if (timeOutFlag == null) {
            _statement.bindNull(5);
        } else {
            _statement.bindString(5, timeOutFlag);
        }
        // Observers re-query after any committed write to the table, so lockExpired alone can move
        // rows into the timeOutFlag branch of a list that is already open.
        return __db.getInvalidationTracker().createLiveData(new String[]{"srs_contract_table"}, false,
                new Callable<List<Contract>>() {
                    @Override
                    public List<Contract> call() throws Exception {
                        // The statement bound above serves every re-run, so the flags cannot
                        // change for the life of this LiveData.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Same column mapping as getById.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                            final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
                            final int _cursorIndexOfSim = CursorUtil.getColumnIndexOrThrow(_cursor, "sim");
                            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
                            final int _cursorIndexOfMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "middleName");
                            final int _cursorIndexOfThirdName = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdName");
                            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
                            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                            final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
                            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                            final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate");
                            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
                            final int _cursorIndexOfIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "idType");
                            final int _cursorIndexOfIdNo = CursorUtil.getColumnIndexOrThrow(_cursor, "idNo");
                            final int _cursorIndexOfIdIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "idIssueDate");
                            final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idPhoto");
                            final int _cursorIndexOfIdBackPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idBackPhoto");
                            final int _cursorIndexOfContractPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "contractPhoto");
                            final int _cursorIndexOfPosCode = CursorUtil.getColumnIndexOrThrow(_cursor, "posCode");
                            final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
                            final int _cursorIndexOfPosPhoneSim = CursorUtil.getColumnIndexOrThrow(_cursor, "posPhoneSim");
                            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatus");
                            final int _cursorIndexOfStatusError = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusError");
                            final int _cursorIndexOfStatusDate = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusDate");
                            final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "contTimeOut");
                            final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "PkId");
                            final List<Contract> _result = new ArrayList<Contract>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Contract _item;
                                final String _tmpIdentifier;
                                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                                final int _tmpSyncId;
                                _tmpSyncId = _cursor.getInt(_cursorIndexOfSyncId);
                                final String _tmpSim;
                                _tmpSim = _cursor.getString(_cursorIndexOfSim);
                                final String _tmpFirstName;
                                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                                final String _tmpMiddleName;
                                _tmpMiddleName = _cursor.getString(_cursorIndexOfMiddleName);
                                final String _tmpThirdName;
                                _tmpThirdName = _cursor.getString(_cursorIndexOfThirdName);
                                final String _tmpLastName;
                                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                                final String _tmpCity;
                                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                                final String _tmpArea;
                                _tmpArea = _cursor.getString(_cursorIndexOfArea);
                                final String _tmpStreet;
                                _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                                final Long _tmpBirthDate;
                                if (_cursor.isNull(_cursorIndexOfBirthDate)) {
                                    _tmpBirthDate = null;
                                } else {
                                    _tmpBirthDate = _cursor.getLong(_cursorIndexOfBirthDate);
                                }
                                final Date _tmpBirthDate_1;
                                _tmpBirthDate_1 = __dateConverter.longToDate(_tmpBirthDate);
                                final String _tmpSex;
                                _tmpSex = _cursor.getString(_cursorIndexOfSex);
                                final String _tmpIdType;
                                _tmpIdType = _cursor.getString(_cursorIndexOfIdType);
                                final String _tmpIdNo;
                                _tmpIdNo = _cursor.getString(_cursorIndexOfIdNo);
                                final Long _tmpIdIssueDate;
                                if (_cursor.isNull(_cursorIndexOfIdIssueDate)) {
                                    _tmpIdIssueDate = null;
                                } else {
                                    _tmpIdIssueDate = _cursor.getLong(_cursorIndexOfIdIssueDate);
                                }
                                final Date _tmpIdIssueDate_1;
                                _tmpIdIssueDate_1 = __dateConverter.longToDate(_tmpIdIssueDate);
                                final String _tmpIdPhoto;
                                _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
                                final String _tmpIdBackPhoto;
                                _tmpIdBackPhoto = _cursor.getString(_cursorIndexOfIdBackPhoto);
                                final String _tmpContractPhoto;
                                _tmpContractPhoto = _cursor.getString(_cursorIndexOfContractPhoto);
                                final String _tmpPosCode;
                                _tmpPosCode = _cursor.getString(_cursorIndexOfPosCode);
                                final Long _tmpAddDate;
                                if (_cursor.isNull(_cursorIndexOfAddDate)) {
                                    _tmpAddDate = null;
                                } else {
                                    _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
                                }
                                final Date _tmpAddDate_1;
                                _tmpAddDate_1 = __dateConverter.longToDate(_tmpAddDate);
                                final String _tmpPosPhoneSim;
                                _tmpPosPhoneSim = _cursor.getString(_cursorIndexOfPosPhoneSim);
                                final String _tmpStatus;
                                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                                final String _tmpStatusError;
                                _tmpStatusError = _cursor.getString(_cursorIndexOfStatusError);
                                final Long _tmpStatusDate;
                                if (_cursor.isNull(_cursorIndexOfStatusDate)) {
                                    _tmpStatusDate = null;
                                } else {
                                    _tmpStatusDate = _cursor.getLong(_cursorIndexOfStatusDate);
                                }
                                final Date _tmpStatusDate_1;
                                _tmpStatusDate_1 = __dateConverter.longToDate(_tmpStatusDate);
                                final int _tmpTimeOut;
                                _tmpTimeOut = _cursor.getInt(_cursorIndexOfTimeOut);
                                final int _tmpPkId;
                                _tmpPkId = _cursor.getInt(_cursorIndexOfPkId);
                                // This is the same positional constructor call as in getById. A
                                // change to Contract's constructor has to be made in all five
                                // readers.
                                _item = new Contract(_tmpIdentifier, _tmpSyncId, _tmpSim,
                                        _tmpFirstName, _tmpMiddleName, _tmpThirdName, _tmpLastName,
                                        _tmpCity, _tmpArea, _tmpStreet, _tmpBirthDate_1, _tmpSex,
                                        _tmpIdType, _tmpIdNo, _tmpIdIssueDate_1, _tmpIdPhoto,
                                        _tmpIdBackPhoto, _tmpContractPhoto, _tmpPosCode, _tmpAddDate_1, _tmpPosPhoneSim,
                                        _tmpStatus, _tmpStatusError, _tmpStatusDate_1, _tmpTimeOut,
                                        _tmpPkId);
                                _item.setSerial(_cursor.getInt(_cursorIndexOfId));
                                _result.add(_item);
                            }
                            // The new list replaces the previous one for every observer of this
                            // LiveData.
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

    /**
     * Returns Object as a suspend function and completes with a list that may be empty but is
     * never null. It reads only once, so later changes to the table do not reach that list.
     */
    @Override
    public Object getAllContracts(final Continuation<? super List<Contract>> $completion) {
        // Status '2' is left out. Rows at '0', '1' or '3' are returned, timed-out ones included,
        // and a NULL contStatus matches none of them.
        final String _sql = "select * from srs_contract_table where contStatus in('0','1','3') ";
        // No placeholders: the status set is fixed in the SQL, so nothing is bound. There is no
        // order by clause, so rows come in the order SQLite returns them.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // false keeps this read off the transaction executor, as in getById.
        return CoroutinesRoom.execute(__db, false, new Callable<List<Contract>>() {
            @Override
            public List<Contract> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Same column mapping as getById.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
                    final int _cursorIndexOfSim = CursorUtil.getColumnIndexOrThrow(_cursor, "sim");
                    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
                    final int _cursorIndexOfMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "middleName");
                    final int _cursorIndexOfThirdName = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdName");
                    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
                    final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                    final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate");
                    final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
                    final int _cursorIndexOfIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "idType");
                    final int _cursorIndexOfIdNo = CursorUtil.getColumnIndexOrThrow(_cursor, "idNo");
                    final int _cursorIndexOfIdIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "idIssueDate");
                    final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idPhoto");
                    final int _cursorIndexOfIdBackPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idBackPhoto");
                    final int _cursorIndexOfContractPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "contractPhoto");
                    final int _cursorIndexOfPosCode = CursorUtil.getColumnIndexOrThrow(_cursor, "posCode");
                    final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
                    final int _cursorIndexOfPosPhoneSim = CursorUtil.getColumnIndexOrThrow(_cursor, "posPhoneSim");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatus");
                    final int _cursorIndexOfStatusError = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusError");
                    final int _cursorIndexOfStatusDate = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusDate");
                    final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "contTimeOut");
                    final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "PkId");
                    // The list is sized to the cursor's count, so filling it never grows the
                    // backing array.
                    final List<Contract> _result = new ArrayList<Contract>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Contract _item;
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final int _tmpSyncId;
                        _tmpSyncId = _cursor.getInt(_cursorIndexOfSyncId);
                        final String _tmpSim;
                        _tmpSim = _cursor.getString(_cursorIndexOfSim);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        final String _tmpMiddleName;
                        _tmpMiddleName = _cursor.getString(_cursorIndexOfMiddleName);
                        final String _tmpThirdName;
                        _tmpThirdName = _cursor.getString(_cursorIndexOfThirdName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        final String _tmpCity;
                        _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        final String _tmpArea;
                        _tmpArea = _cursor.getString(_cursorIndexOfArea);
                        final String _tmpStreet;
                        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                        final Long _tmpBirthDate;
                        if (_cursor.isNull(_cursorIndexOfBirthDate)) {
                            _tmpBirthDate = null;
                        } else {
                            _tmpBirthDate = _cursor.getLong(_cursorIndexOfBirthDate);
                        }
                        final Date _tmpBirthDate_1;
                        _tmpBirthDate_1 = __dateConverter.longToDate(_tmpBirthDate);
                        final String _tmpSex;
                        _tmpSex = _cursor.getString(_cursorIndexOfSex);
                        final String _tmpIdType;
                        _tmpIdType = _cursor.getString(_cursorIndexOfIdType);
                        final String _tmpIdNo;
                        _tmpIdNo = _cursor.getString(_cursorIndexOfIdNo);
                        final Long _tmpIdIssueDate;
                        if (_cursor.isNull(_cursorIndexOfIdIssueDate)) {
                            _tmpIdIssueDate = null;
                        } else {
                            _tmpIdIssueDate = _cursor.getLong(_cursorIndexOfIdIssueDate);
                        }
                        final Date _tmpIdIssueDate_1;
                        _tmpIdIssueDate_1 = __dateConverter.longToDate(_tmpIdIssueDate);
                        final String _tmpIdPhoto;
                        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
                        final String _tmpIdBackPhoto;
                        _tmpIdBackPhoto = _cursor.getString(_cursorIndexOfIdBackPhoto);
                        final String _tmpContractPhoto;
                        _tmpContractPhoto = _cursor.getString(_cursorIndexOfContractPhoto);
                        final String _tmpPosCode;
                        _tmpPosCode = _cursor.getString(_cursorIndexOfPosCode);
                        final Long _tmpAddDate;
                        if (_cursor.isNull(_cursorIndexOfAddDate)) {
                            _tmpAddDate = null;
                        } else {
                            _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
                        }
                        final Date _tmpAddDate_1;
                        _tmpAddDate_1 = __dateConverter.longToDate(_tmpAddDate);
                        final String _tmpPosPhoneSim;
                        _tmpPosPhoneSim = _cursor.getString(_cursorIndexOfPosPhoneSim);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final String _tmpStatusError;
                        _tmpStatusError = _cursor.getString(_cursorIndexOfStatusError);
                        final Long _tmpStatusDate;
                        if (_cursor.isNull(_cursorIndexOfStatusDate)) {
                            _tmpStatusDate = null;
                        } else {
                            _tmpStatusDate = _cursor.getLong(_cursorIndexOfStatusDate);
                        }
                        final Date _tmpStatusDate_1;
                        _tmpStatusDate_1 = __dateConverter.longToDate(_tmpStatusDate);
                        final int _tmpTimeOut;
                        _tmpTimeOut = _cursor.getInt(_cursorIndexOfTimeOut);
                        final int _tmpPkId;
                        _tmpPkId = _cursor.getInt(_cursorIndexOfPkId);
                        // This is the same constructor call as in the other readers, and id is set
                        // through setSerial right after it.
                        _item = new Contract(_tmpIdentifier, _tmpSyncId, _tmpSim,
                                _tmpFirstName, _tmpMiddleName, _tmpThirdName, _tmpLastName,
                                _tmpCity, _tmpArea, _tmpStreet, _tmpBirthDate_1, _tmpSex, _tmpIdType,
                                _tmpIdNo, _tmpIdIssueDate_1, _tmpIdPhoto, _tmpIdBackPhoto, _tmpContractPhoto,
                                _tmpPosCode, _tmpAddDate_1, _tmpPosPhoneSim, _tmpStatus, _tmpStatusError,
                                _tmpStatusDate_1, _tmpTimeOut, _tmpPkId);
                        _item.setSerial(_cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }
                    // An empty result gives an empty list.
                    return _result;
                } finally {
                    _cursor.close();
                    // Released right after its single run, unlike the LiveData readers, which keep
                    // their statements until finalize.
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Completes with every status 0 row, read once and in no stated order. Only contStatus is
     * tested, so a status 0 row that lockById flagged is still returned.
     */
    @Override
    public Object getPending(final Continuation<? super List<Contract>> $completion) {
        // Only rows still at status '0' are returned.
        final String _sql = "select * from srs_contract_table where contStatus='0'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(__db, false, new Callable<List<Contract>>() {
            @Override
            public List<Contract> call() throws Exception {
                // The read path is the same as getAllContracts, with a single-status filter in
                // place of the status set.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Same column mapping as getById.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
                    final int _cursorIndexOfSim = CursorUtil.getColumnIndexOrThrow(_cursor, "sim");
                    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
                    final int _cursorIndexOfMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "middleName");
                    final int _cursorIndexOfThirdName = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdName");
                    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
                    final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                    final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate");
                    final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
                    final int _cursorIndexOfIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "idType");
                    final int _cursorIndexOfIdNo = CursorUtil.getColumnIndexOrThrow(_cursor, "idNo");
                    final int _cursorIndexOfIdIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "idIssueDate");
                    final int _cursorIndexOfIdPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idPhoto");
                    final int _cursorIndexOfIdBackPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "idBackPhoto");
                    final int _cursorIndexOfContractPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "contractPhoto");
                    final int _cursorIndexOfPosCode = CursorUtil.getColumnIndexOrThrow(_cursor, "posCode");
                    final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
                    final int _cursorIndexOfPosPhoneSim = CursorUtil.getColumnIndexOrThrow(_cursor, "posPhoneSim");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatus");
                    final int _cursorIndexOfStatusError = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusError");
                    final int _cursorIndexOfStatusDate = CursorUtil.getColumnIndexOrThrow(_cursor, "contStatusDate");
                    final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "contTimeOut");
                    final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "PkId");
                    final List<Contract> _result = new ArrayList<Contract>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Contract _item;
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final int _tmpSyncId;
                        _tmpSyncId = _cursor.getInt(_cursorIndexOfSyncId);
                        final String _tmpSim;
                        _tmpSim = _cursor.getString(_cursorIndexOfSim);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        final String _tmpMiddleName;
                        _tmpMiddleName = _cursor.getString(_cursorIndexOfMiddleName);
                        final String _tmpThirdName;
                        _tmpThirdName = _cursor.getString(_cursorIndexOfThirdName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        final String _tmpCity;
                        _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        final String _tmpArea;
                        _tmpArea = _cursor.getString(_cursorIndexOfArea);
                        final String _tmpStreet;
                        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                        final Long _tmpBirthDate;
                        if (_cursor.isNull(_cursorIndexOfBirthDate)) {
                            _tmpBirthDate = null;
                        } else {
                            _tmpBirthDate = _cursor.getLong(_cursorIndexOfBirthDate);
                        }
                        final Date _tmpBirthDate_1;
                        _tmpBirthDate_1 = __dateConverter.longToDate(_tmpBirthDate);
                        final String _tmpSex;
                        _tmpSex = _cursor.getString(_cursorIndexOfSex);
                        final String _tmpIdType;
                        _tmpIdType = _cursor.getString(_cursorIndexOfIdType);
                        final String _tmpIdNo;
                        _tmpIdNo = _cursor.getString(_cursorIndexOfIdNo);
                        final Long _tmpIdIssueDate;
                        if (_cursor.isNull(_cursorIndexOfIdIssueDate)) {
                            _tmpIdIssueDate = null;
                        } else {
                            _tmpIdIssueDate = _cursor.getLong(_cursorIndexOfIdIssueDate);
                        }
                        final Date _tmpIdIssueDate_1;
                        _tmpIdIssueDate_1 = __dateConverter.longToDate(_tmpIdIssueDate);
                        final String _tmpIdPhoto;
                        _tmpIdPhoto = _cursor.getString(_cursorIndexOfIdPhoto);
                        final String _tmpIdBackPhoto;
                        _tmpIdBackPhoto = _cursor.getString(_cursorIndexOfIdBackPhoto);
                        final String _tmpContractPhoto;
                        _tmpContractPhoto = _cursor.getString(_cursorIndexOfContractPhoto);
                        final String _tmpPosCode;
                        _tmpPosCode = _cursor.getString(_cursorIndexOfPosCode);
                        final Long _tmpAddDate;
                        if (_cursor.isNull(_cursorIndexOfAddDate)) {
                            _tmpAddDate = null;
                        } else {
                            _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
                        }
                        final Date _tmpAddDate_1;
                        _tmpAddDate_1 = __dateConverter.longToDate(_tmpAddDate);
                        final String _tmpPosPhoneSim;
                        _tmpPosPhoneSim = _cursor.getString(_cursorIndexOfPosPhoneSim);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final String _tmpStatusError;
                        _tmpStatusError = _cursor.getString(_cursorIndexOfStatusError);
                        final Long _tmpStatusDate;
                        if (_cursor.isNull(_cursorIndexOfStatusDate)) {
                            _tmpStatusDate = null;
                        } else {
                            _tmpStatusDate = _cursor.getLong(_cursorIndexOfStatusDate);
                        }
                        final Date _tmpStatusDate_1;
                        _tmpStatusDate_1 = __dateConverter.longToDate(_tmpStatusDate);
                        final int _tmpTimeOut;
                        _tmpTimeOut = _cursor.getInt(_cursorIndexOfTimeOut);
                        final int _tmpPkId;
                        _tmpPkId = _cursor.getInt(_cursorIndexOfPkId);
                        _item = new Contract(_tmpIdentifier, _tmpSyncId, _tmpSim,
                                _tmpFirstName, _tmpMiddleName, _tmpThirdName, _tmpLastName,
                                _tmpCity, _tmpArea, _tmpStreet, _tmpBirthDate_1, _tmpSex, _tmpIdType,
                                _tmpIdNo, _tmpIdIssueDate_1, _tmpIdPhoto, _tmpIdBackPhoto, _tmpContractPhoto,
                                _tmpPosCode, _tmpAddDate_1, _tmpPosPhoneSim, _tmpStatus, _tmpStatusError,
                                _tmpStatusDate_1, _tmpTimeOut, _tmpPkId);
                        _item.setSerial(_cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }
                    // No rows at status 0 give an empty list, not null.
                    return _result;
                } finally {
                    _cursor.close();
                    // The pooled query goes back after its one run, as in getById and
                    // getAllContracts.
                    _statement.release();
                }
            }
        }, $completion);
    }
}
