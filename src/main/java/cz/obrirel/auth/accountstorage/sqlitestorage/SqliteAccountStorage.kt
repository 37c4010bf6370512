/*
 * Implements IAccountStorage over the Room AccountInfo table. Each method loads the row by userId,
 * reads or changes its fields, and writes the whole row back through the DAO. A missing row gives
 * null, false, 0 or an empty string instead of an exception.
 */
package cz.obrirel.auth.accountstorage.sqlitestorage

import cz.obrirel.auth.SznUser
import cz.obrirel.auth.accountstorage.IAccountStorage
import cz.obrirel.auth.token.ScopeCoder

/**
 * [IAccountStorage] in the Room [AccountDatabase].
 */
internal class SqliteAccountStorage(private val database: AccountDatabase) : IAccountStorage {

  /**
   * This is a getter, not a field: each access asks the database, which hands back the same cached
   * DAO.
   */
  private val dao get() = database.accountInfoDao()

  override fun getAccounts(): List<SznUser> = dao.getAccounts().map { SznUser(it.accountName, it.userId) }

  override fun getAccountInfo(user: SznUser): AccountInfo? = dao.getAccountInfo(user.userId)

  /**
   * This goes through the REPLACE insert, so an existing account with this userId is overwritten.
   */
  override fun addAccount(accountInfo: AccountInfo) {
    dao.addAccount(accountInfo)
  }

  override fun updateAccountInfo(accountInfo: AccountInfo) {
    dao.updateAccount(accountInfo)
  }

  override fun removeAccount(user: SznUser): Boolean {
    val accountInfo = dao.getAccountInfo(user.userId) ?: return false
    return dao.deleteAccountInfo(accountInfo) > 0
  }

  override fun peekAccessToken(user: SznUser): String? = dao.getAccountInfo(user.userId)?.accessToken

  /**
   * Both the token and its expiration are cleared, so AccountInfo.isAccessTokenValid is false
   * afterwards.
   */
  override fun invalidateAccessToken(user: SznUser): Boolean {
    val accountInfo = dao.getAccountInfo(user.userId) ?: return false
    accountInfo.accessToken = ""
    accountInfo.expirationTime = 0
    return dao.updateAccount(accountInfo) > 0
  }

  override fun updateRefreshToken(user: SznUser, refreshToken: String): Boolean {
    val accountInfo = dao.getAccountInfo(user.userId) ?: return false
    accountInfo.refreshToken = refreshToken
    return dao.updateAccount(accountInfo) > 0
  }

  override fun getRefreshToken(user: SznUser): String? = dao.getAccountInfo(user.userId)?.refreshToken

  override fun getScopes(user: SznUser): String? = dao.getAccountInfo(user.userId)?.scopes

  /**
   * Returns the scopes left after removal, or an empty string when the account is not stored.
   */
  override fun removeScopes(user: SznUser, scopes: String): String {
    val accountInfo = dao.getAccountInfo(user.userId) ?: return ""
    accountInfo.scopes = ScopeCoder.removeScopes(accountInfo.scopes, scopes)
    dao.updateAccount(accountInfo)
    return accountInfo.scopes
  }

  override fun getAccountVersion(user: SznUser): Int = dao.getAccountInfo(user.userId)?.version ?: 0

  /**
   * The account with the latest lastDefaultTime wins; among equal values, the newest createTime
   * wins.
   */
  override fun getDefaultAccount(): AccountInfo? = dao.getDefaultAccountInfo()
}
