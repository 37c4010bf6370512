/*
 * Persists AccountInfo records in the AccountInfo table of a Room database and reads them back,
 * with userId as the value that delete and update match on. The constructor builds three reusable
 * write statements, for insert-or-replace, delete by userId and full-row update by userId.
 * addAccount, deleteAccountInfo and updateAccount each run one of these inside a transaction on
 * __db. Each query method takes a pooled query, maps cursor columns by name into AccountInfo
 * objects, and closes the cursor and releases the query in finally. Every method runs
 * synchronously on the caller's thread and first asserts that no suspending transaction is open.
 */
package cz.obrirel.auth.accountstorage.sqlitestorage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every method blocks until SQLite returns, so callers choose the thread; nothing here switches
 * threads or caches rows between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountInfoDao_Impl implements AccountInfoDao {
  // The one database handle that all three adapters and all queries use, so every write and read
  // goes through the same transaction machinery.
  private final RoomDatabase __db;

  // Built once in the constructor; the adapter holds its compiled INSERT statement so repeated
  // addAccount calls do not rebuild the SQL text.
  private final EntityInsertionAdapter<AccountInfo> __insertionAdapterOfAccountInfo;

  // Deletion adapter whose statement binds only userId, so every other field of the passed
  // AccountInfo is ignored when choosing the row.
  private final EntityDeletionOrUpdateAdapter<AccountInfo> __deletionAdapterOfAccountInfo;

  // Update adapter whose statement rewrites all eleven columns of the row whose userId matches the
  // passed object.
  private final EntityDeletionOrUpdateAdapter<AccountInfo> __updateAdapterOfAccountInfo;

  // Only stores the handle and builds the adapters; no SQL runs until one of the DAO methods is
  // called.
  public AccountInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccountInfo = new EntityInsertionAdapter<AccountInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a uniqueness conflict delete the clashing row and insert this one, so
        // addAccount behaves as an upsert instead of throwing. The column list order fixes the
        // meaning of bind positions 1 to 11 below.
        return "INSERT OR REPLACE INTO `AccountInfo` (`userId`,`accountName`,`scopes`,`refreshToken`,`accessToken`,`createTime`,`version`,`expirationTime`,`lastDefaultTime`,`userInfoData`,`masterToken`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountInfo value) {
        // userId comes from a primitive getter, so position 1 is never NULL.
        stmt.bindLong(1, value.getUserId());
        // Each nullable text field goes through bindNull when absent, because bindString rejects a
        // null value; a null Java field is stored as SQL NULL.
        if (value.getAccountName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountName());
        }
        if (value.getScopes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getScopes());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshToken());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccessToken());
        }
        // Times and version are primitives bound directly, so an unset value is written as 0
        // rather than NULL.
        stmt.bindLong(6, value.getCreateTime());
        stmt.bindLong(7, value.getVersion());
        stmt.bindLong(8, value.getExpirationTime());
        stmt.bindLong(9, value.getLastDefaultTime());
        if (value.getUserInfoData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserInfoData());
        }
        if (value.getMasterToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMasterToken());
        }
      }
    };
    this.__deletionAdapterOfAccountInfo = new EntityDeletionOrUpdateAdapter<AccountInfo>(__db) {
      @Override
      public String createQuery() {
        // The match uses userId alone, so a stale AccountInfo object still deletes the current row
        // with that id.
        return "DELETE FROM `AccountInfo` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountInfo value) {
        stmt.bindLong(1, value.getUserId());
      }
    };
    this.__updateAdapterOfAccountInfo = new EntityDeletionOrUpdateAdapter<AccountInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort just this statement and throw, leaving
        // earlier changes in the transaction intact. userId is rewritten with the same value it is
        // matched on, so the update never moves a row to another id.
        return "UPDATE OR ABORT `AccountInfo` SET `userId` = ?,`accountName` = ?,`scopes` = ?,`refreshToken` = ?,`accessToken` = ?,`createTime` = ?,`version` = ?,`expirationTime` = ?,`lastDefaultTime` = ?,`userInfoData` = ?,`masterToken` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountInfo value) {
        // Positions 1 to 11 mirror the insert binding exactly; keep both in step if a column is
        // added.
        stmt.bindLong(1, value.getUserId());
        if (value.getAccountName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountName());
        }
        if (value.getScopes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getScopes());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshToken());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccessToken());
        }
        stmt.bindLong(6, value.getCreateTime());
        stmt.bindLong(7, value.getVersion());
        stmt.bindLong(8, value.getExpirationTime());
        stmt.bindLong(9, value.getLastDefaultTime());
        if (value.getUserInfoData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserInfoData());
        }
        if (value.getMasterToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMasterToken());
        }
        // Position 12 feeds the WHERE clause and repeats the value bound at position 1.
        stmt.bindLong(12, value.getUserId());
      }
    };
  }

  @Override
  public long addAccount(final AccountInfo accountInfo) {
    // Throws if a coroutine-style transaction is active on this thread, because a blocking call
    // there could deadlock or join the wrong transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted row; with OR REPLACE a replaced row still yields
      // the id of the freshly inserted one.
      long _result = __insertionAdapterOfAccountInfo.insertAndReturnId(accountInfo);
      // Marked successful only after the insert returns; if insertAndReturnId throws, this line is
      // skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows the DELETE removed, which is 0 when no row has the given userId.
  @Override
  public int deleteAccountInfo(final AccountInfo accountInfo) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle executes the bound statement and reports the affected-row count, which accumulates
      // into _total.
      _total += __deletionAdapterOfAccountInfo.handle(accountInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows updated; 0 means no stored row had this userId, and nothing is
  // inserted in that case.
  @Override
  public int updateAccount(final AccountInfo accountInfo) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // A constraint failure under OR ABORT throws here, so setTransactionSuccessful is skipped
      // and the finally block rolls back.
      _total += __updateAdapterOfAccountInfo.handle(accountInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns all rows in whatever order SQLite yields them, since the query has no ORDER BY; an
  // empty table gives an empty list, never null.
  @Override
  public List<AccountInfo> getAccounts() {
    final String _sql = "SELECT * FROM AccountInfo";
    // Takes a pooled query object with zero bind arguments; it must be released in finally so the
    // pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as returned rather than a copied one, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop; a missing column throws here,
      // before any row is mapped.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
      final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
      final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
      // Presizes the list from the cursor's row count so adding rows does not regrow it.
      final List<AccountInfo> _result = new ArrayList<AccountInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AccountInfo _item;
        final int _tmpUserId;
        // userId is read as an int even though writes bind it as a long.
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpAccountName;
        // The isNull check turns SQL NULL into a Java null rather than relying on getString's
        // behaviour for NULL cells.
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpScopes;
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _tmpScopes = null;
        } else {
          _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final long _tmpCreateTime;
        // Numeric columns have no null check; a NULL in these cells is read as 0 by SQLite
        // cursors.
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final long _tmpLastDefaultTime;
        _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
        final String _tmpUserInfoData;
        if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
          _tmpUserInfoData = null;
        } else {
          _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
        }
        final String _tmpMasterToken;
        if (_cursor.isNull(_cursorIndexOfMasterToken)) {
          _tmpMasterToken = null;
        } else {
          _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
        }
        // Argument order must match the AccountInfo constructor; two swapped String or long
        // arguments would still compile but silently mix fields.
        _item = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws: the cursor is closed first, then the query is returned to
      // the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one account by userId and returns null when no row matches.
  @Override
  public AccountInfo getAccountInfo(final int userId) {
    final String _sql = "SELECT * FROM AccountInfo WHERE userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument indices start at 1, matching the single ? in the SQL.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
      final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
      final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
      final AccountInfo _result;
      // Only the first row is mapped; if several rows shared a userId, the rest would be ignored.
      if (_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpScopes;
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _tmpScopes = null;
        } else {
          _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final long _tmpLastDefaultTime;
        _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
        final String _tmpUserInfoData;
        if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
          _tmpUserInfoData = null;
        } else {
          _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
        }
        final String _tmpMasterToken;
        if (_cursor.isNull(_cursorIndexOfMasterToken)) {
          _tmpMasterToken = null;
        } else {
          _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
        }
        _result = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
      } else {
        // No matching row gives null, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one account by name. A null accountName binds NULL, and accountName=NULL is never
  // true in SQL, so a null argument always yields null.
  @Override
  public AccountInfo getAccountInfo(final String accountName) {
    final String _sql = "SELECT * FROM AccountInfo WHERE accountName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
      final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
      final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
      final AccountInfo _result;
      // The first matching row wins; if two accounts share a name, which one comes first is not
      // defined because the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpScopes;
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _tmpScopes = null;
        } else {
          _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final long _tmpLastDefaultTime;
        _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
        final String _tmpUserInfoData;
        if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
          _tmpUserInfoData = null;
        } else {
          _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
        }
        final String _tmpMasterToken;
        if (_cursor.isNull(_cursorIndexOfMasterToken)) {
          _tmpMasterToken = null;
        } else {
          _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
        }
        _result = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
      } else {
        // An unknown name returns null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Picks the account with the highest lastDefaultTime and breaks ties by the newest createTime.
  // Example: rows (lastDefaultTime 0, createTime 5), (0, 9) and (3, 1) give the third row; without
  // the third, the second row wins its tie with 9 over 5.
  @Override
  public AccountInfo getDefaultAccountInfo() {
    // LIMIT 1 means the cursor holds at most one row, so moveToFirst alone decides between a
    // result and null.
    final String _sql = "SELECT * FROM AccountInfo ORDER BY lastDefaultTime DESC, createTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
      final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
      final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
      final AccountInfo _result;
      if (_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpScopes;
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _tmpScopes = null;
        } else {
          _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final long _tmpLastDefaultTime;
        _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
        final String _tmpUserInfoData;
        if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
          _tmpUserInfoData = null;
        } else {
          _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
        }
        final String _tmpMasterToken;
        if (_cursor.isNull(_cursorIndexOfMasterToken)) {
          _tmpMasterToken = null;
        } else {
          _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
        }
        _result = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
      } else {
        // An empty table gives null, so there is no default account until at least one row exists.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every stored field is an int, long or String that SQLite handles
  // natively, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
