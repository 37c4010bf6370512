package cz.obrirel.auth.remoteaccounts

import cz.obrirel.auth.SznUser

/**
 * This application's accounts and the version of that set (epoch millis of its last change).
 */
data class LocalAccountSet(val accountSetVersion: Long, val accounts: List<SznUser>)

/**
 * Accounts of another application on the device.
 */
data class RemoteAccountSet(
  val packageName: String,
  val accountSetVersion: Long,
  val accounts: List<RemoteAccountInfo>
)

data class RemoteAccountInfo(
  val user: SznUser,
  val packageName: String,
  val masterRefreshToken: String
)
