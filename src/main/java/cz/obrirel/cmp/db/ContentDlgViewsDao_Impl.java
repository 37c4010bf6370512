/*
 * Persists and queries consent-dialog view records in the SQLite table consentViews, one row per
 * record with an id, open and close timestamps, a hash, a manual-open flag and a TC string.
 * Inserts and full-row updates go through two entity adapters; single-column updates and deletes
 * use reusable prepared statements keyed by _HASH. Every write runs inside its own transaction,
 * and each prepared statement is acquired, bound, run and released in that order. The two reads
 * map each cursor row back into a ConsentDlgViewsEntity, and upsert defers to the interface's
 * default logic inside one enclosing transaction.
 */
package cz.obrirel.cmp.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDlgViewsDao_Impl implements ContentDlgViewsDao {
  // Database that owns every adapter and shared statement below; all transactions are opened on
  // it.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so a row that violates a uniqueness constraint is deleted and replaced
  // by the new one instead of making the insert fail.
  private final EntityInsertionAdapter<ConsentDlgViewsEntity> __insertionAdapterOfConsentDlgViewsEntity;

  // Matches rows by _HASH, so the entity's hash chooses which row the update rewrites.
  private final EntityDeletionOrUpdateAdapter<ConsentDlgViewsEntity> __updateAdapterOfConsentDlgViewsEntity;

  // Shared statements are compiled once and reused across calls; each use must be paired as
  // acquire then release.
  private final SharedSQLiteStatement __preparedStmtOfSetCloseTmp;

  private final SharedSQLiteStatement __preparedStmtOfSetOpenTmp;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfSetSuccess;

  private final SharedSQLiteStatement __preparedStmtOfClearOldView;

  public ContentDlgViewsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConsentDlgViewsEntity = new EntityInsertionAdapter<ConsentDlgViewsEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `consentViews` (`_ID`,`_OPEN_TIMESTAMP`,`_CLOSE_TIMESTAMP`,`_HASH`,`_MANUAL_OPEN`,`_TCSTRING`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConsentDlgViewsEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getOpenTmp());
        // The entity's success timestamp is the value stored in the _CLOSE_TIMESTAMP column.
        stmt.bindLong(3, value.getSuccessTmp());
        stmt.bindLong(4, value.getHash());
        stmt.bindLong(5, value.getManualOpen());
        if (value.getTcString() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTcString());
        }
      }
    };
    this.__updateAdapterOfConsentDlgViewsEntity = new EntityDeletionOrUpdateAdapter<ConsentDlgViewsEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops just this statement on a constraint violation; _HASH is also in
        // the SET list.
        return "UPDATE OR ABORT `consentViews` SET `_ID` = ?,`_OPEN_TIMESTAMP` = ?,`_CLOSE_TIMESTAMP` = ?,`_HASH` = ?,`_MANUAL_OPEN` = ?,`_TCSTRING` = ? WHERE `_HASH` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConsentDlgViewsEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getOpenTmp());
        stmt.bindLong(3, value.getSuccessTmp());
        stmt.bindLong(4, value.getHash());
        stmt.bindLong(5, value.getManualOpen());
        if (value.getTcString() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTcString());
        }
        // The seventh placeholder is the WHERE hash, bound to the same value as index 4, so this
        // update never changes a row's hash.
        stmt.bindLong(7, value.getHash());
      }
    };
    this.__preparedStmtOfSetCloseTmp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE consentViews SET _CLOSE_TIMESTAMP = ?  WHERE _HASH = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetOpenTmp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE consentViews SET _OPEN_TIMESTAMP = ?  WHERE _HASH = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM consentViews WHERE _HASH = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetSuccess = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE consentViews SET _TCSTRING = ?  WHERE _HASH = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearOldView = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM consentViews WHERE _OPEN_TIMESTAMP < ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ConsentDlgViewsEntity entity) {
    // Rejects the call when a suspending transaction is active on this database, since this
    // blocking transaction cannot join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row.
      long _result = __insertionAdapterOfConsentDlgViewsEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ConsentDlgViewsEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns how many rows matched the hash, so 0 means no stored row had it.
      int _total = __updateAdapterOfConsentDlgViewsEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final ConsentDlgViewsEntity entity) {
    // Opens an outer transaction; any calls the default logic makes back into this DAO nest inside
    // it, so together they commit or roll back.
    __db.beginTransaction();
    try {
      ContentDlgViewsDao.DefaultImpls.upsert(ContentDlgViewsDao_Impl.this, entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int setCloseTmp(final int hash, final long tmp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetCloseTmp.acquire();
    // Bind order follows the SQL placeholders: the timestamp goes to the first one, the hash to
    // the second.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, hash);
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, 0 when no row has the given hash.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, inside finally, so the shared statement is returned
      // even when the update throws.
      __preparedStmtOfSetCloseTmp.release(_stmt);
    }
  }

  @Override
  public int setOpenTmp(final int hash, final long tmp) {
    __db.assertNotSuspendingTransaction();
    // Same pattern as setCloseTmp, writing the timestamp into _OPEN_TIMESTAMP instead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetOpenTmp.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, hash);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetOpenTmp.release(_stmt);
    }
  }

  @Override
  public int delete(final int hash) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, hash);
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted for that hash, 0 when none matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int setSuccess(final int hash, final String tcString) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSuccess.acquire();
    int _argIndex = 1;
    // A null tcString is bound as SQL NULL, which clears _TCSTRING for the matching row.
    if (tcString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tcString);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, hash);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetSuccess.release(_stmt);
    }
  }

  // Removes rows whose open timestamp is strictly below tmp; with tmp 1000 a row opened at 999 is
  // deleted and one opened at 1000 is kept.
  @Override
  public int clearOldView(final long tmp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOldView.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, tmp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOldView.release(_stmt);
    }
  }

  @Override
  public List<ConsentDlgViewsEntity> getAll() {
    final String _sql = "SELECT * FROM consentViews";
    // Takes a pooled query object with zero arguments; it is returned to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop; a missing column throws instead
      // of yielding wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfOpenTmp = CursorUtil.getColumnIndexOrThrow(_cursor, "_OPEN_TIMESTAMP");
      final int _cursorIndexOfSuccessTmp = CursorUtil.getColumnIndexOrThrow(_cursor, "_CLOSE_TIMESTAMP");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "_HASH");
      final int _cursorIndexOfManualOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "_MANUAL_OPEN");
      final int _cursorIndexOfTcString = CursorUtil.getColumnIndexOrThrow(_cursor, "_TCSTRING");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<ConsentDlgViewsEntity> _result = new ArrayList<ConsentDlgViewsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConsentDlgViewsEntity _item;
        final String _tmpId;
        // _ID and _TCSTRING may hold NULL, so they are checked before reading; the numeric columns
        // are read directly.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpOpenTmp;
        _tmpOpenTmp = _cursor.getLong(_cursorIndexOfOpenTmp);
        final long _tmpSuccessTmp;
        _tmpSuccessTmp = _cursor.getLong(_cursorIndexOfSuccessTmp);
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final int _tmpManualOpen;
        _tmpManualOpen = _cursor.getInt(_cursorIndexOfManualOpen);
        final String _tmpTcString;
        if (_cursor.isNull(_cursorIndexOfTcString)) {
          _tmpTcString = null;
        } else {
          _tmpTcString = _cursor.getString(_cursorIndexOfTcString);
        }
        // Constructor order is id, open timestamp, close timestamp, hash, manual flag, TC string,
        // matching the reads above.
        _item = new ConsentDlgViewsEntity(_tmpId,_tmpOpenTmp,_tmpSuccessTmp,_tmpHash,_tmpManualOpen,_tmpTcString);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ConsentDlgViewsEntity> get(final String itemId, final int manual) {
    // Both conditions must hold, so manual 1 returns only rows for that id whose _MANUAL_OPEN is
    // 1.
    final String _sql = "SELECT * FROM consentViews WHERE _ID = ? AND _MANUAL_OPEN = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null itemId binds NULL, and since _ID = NULL is never true in SQL, the result is then an
    // empty list.
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, manual);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfOpenTmp = CursorUtil.getColumnIndexOrThrow(_cursor, "_OPEN_TIMESTAMP");
      final int _cursorIndexOfSuccessTmp = CursorUtil.getColumnIndexOrThrow(_cursor, "_CLOSE_TIMESTAMP");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "_HASH");
      final int _cursorIndexOfManualOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "_MANUAL_OPEN");
      final int _cursorIndexOfTcString = CursorUtil.getColumnIndexOrThrow(_cursor, "_TCSTRING");
      // Row mapping is the same as in getAll.
      final List<ConsentDlgViewsEntity> _result = new ArrayList<ConsentDlgViewsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConsentDlgViewsEntity _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpOpenTmp;
        _tmpOpenTmp = _cursor.getLong(_cursorIndexOfOpenTmp);
        final long _tmpSuccessTmp;
        _tmpSuccessTmp = _cursor.getLong(_cursorIndexOfSuccessTmp);
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final int _tmpManualOpen;
        _tmpManualOpen = _cursor.getInt(_cursorIndexOfManualOpen);
        final String _tmpTcString;
        if (_cursor.isNull(_cursorIndexOfTcString)) {
          _tmpTcString = null;
        } else {
          _tmpTcString = _cursor.getString(_cursorIndexOfTcString);
        }
        _item = new ConsentDlgViewsEntity(_tmpId,_tmpOpenTmp,_tmpSuccessTmp,_tmpHash,_tmpManualOpen,_tmpTcString);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every column maps to a string or integer type, so no type converters are declared.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
