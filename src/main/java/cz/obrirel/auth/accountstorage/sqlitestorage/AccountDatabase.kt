/*
 * Room database at schema version 1 with only the AccountInfo table, reached through
 * AccountInfoDao.
 */
package cz.obrirel.auth.accountstorage.sqlitestorage

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AccountInfo::class], version = 1, exportSchema = false)
abstract class AccountDatabase : RoomDatabase() {
  abstract fun accountInfoDao(): AccountInfoDao
}
