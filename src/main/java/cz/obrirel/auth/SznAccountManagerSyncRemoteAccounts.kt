/*
 * Calls syncRemoteAccounts with its default arguments from an internal suspend function.
 */
package cz.obrirel.auth

internal suspend fun SznAccountManager.syncRemoteAccountsOnce() = syncRemoteAccounts()
