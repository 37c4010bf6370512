/*
 * A stored account row keyed by userId, with helpers over its token fields.
 */
package cz.obrirel.auth.accountstorage.sqlitestorage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored account: its tokens, scopes and times (epoch millis).
 */
@Entity(tableName = "AccountInfo")
data class AccountInfo(
  @PrimaryKey val userId: Int,
  val accountName: String,
  var scopes: String,
  var refreshToken: String,
  var accessToken: String,
  val createTime: Long,
  val version: Int,
  var expirationTime: Long,
  var lastDefaultTime: Long,
  var userInfoData: String,
  var masterToken: String
) {
  /**
   * The token counts as valid only while it is non-empty and expirationTime lies in the future.
   * After setUnauthorized, expirationTime is 0, so this is false.
   */
  fun isAccessTokenValid(): Boolean =
    accessToken.isNotEmpty() && expirationTime > System.currentTimeMillis()

  fun isAuthorized(): Boolean = masterToken.isNotEmpty() || refreshToken.isNotEmpty()

  /**
   * This changes only the object. scopes and userInfoData stay, and the row changes once the
   * object is passed to updateAccountInfo.
   */
  fun setUnauthorized() {
    masterToken = ""
    refreshToken = ""
    accessToken = ""
    expirationTime = 0
  }
}
