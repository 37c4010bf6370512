/*
 * Room DAO for AccountInfo rows; Room generates the bodies, and SqliteAccountStorage uses it.
 */
package cz.obrirel.auth.accountstorage.sqlitestorage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AccountInfoDao {
  /**
   * With REPLACE, inserting a userId that already exists overwrites that row; the result is the
   * row id.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun addAccount(accountInfo: AccountInfo): Long

  /**
   * Delete and update match by primary key and return the number of rows changed, 0 when no row
   * has that userId.
   */
  @Delete
  fun deleteAccountInfo(accountInfo: AccountInfo): Int

  @Update
  fun updateAccount(accountInfo: AccountInfo): Int

  @Query("SELECT * FROM AccountInfo")
  fun getAccounts(): List<AccountInfo>

  @Query("SELECT * FROM AccountInfo WHERE userId=:userId")
  fun getAccountInfo(userId: Int): AccountInfo?

  @Query("SELECT * FROM AccountInfo WHERE accountName=:accountName")
  fun getAccountInfo(accountName: String): AccountInfo?

  @Query("SELECT * FROM AccountInfo ORDER BY lastDefaultTime DESC, createTime DESC LIMIT 1")
  fun getDefaultAccountInfo(): AccountInfo?
}
