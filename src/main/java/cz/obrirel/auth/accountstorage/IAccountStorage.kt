/*
 * Storage contract for accounts keyed by SznUser: reads and writes of AccountInfo, tokens and
 * scopes, plus the default account.
 */
package cz.obrirel.auth.accountstorage

import cz.obrirel.auth.SznUser
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountInfo

/**
 * Local store of accounts and their tokens. Calls block the calling thread.
 */
interface IAccountStorage {
  fun getAccounts(): List<SznUser>
  fun getAccountInfo(user: SznUser): AccountInfo?
  fun addAccount(accountInfo: AccountInfo)
  fun updateAccountInfo(accountInfo: AccountInfo)
  /**
   * In SqliteAccountStorage, the Boolean results are false when no row exists for the user or
   * nothing was written.
   */
  fun removeAccount(user: SznUser): Boolean
  fun peekAccessToken(user: SznUser): String?
  fun invalidateAccessToken(user: SznUser): Boolean
  fun updateRefreshToken(user: SznUser, refreshToken: String): Boolean
  fun getRefreshToken(user: SznUser): String?
  fun getScopes(user: SznUser): String?
  fun removeScopes(user: SznUser, scopes: String): String
  fun getAccountVersion(user: SznUser): Int
  fun getDefaultAccount(): AccountInfo?
}
