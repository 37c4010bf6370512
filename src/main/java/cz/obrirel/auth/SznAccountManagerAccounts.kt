/*
 * Yields only the account list from the internal local account set.
 */
package cz.obrirel.auth

internal suspend fun SznAccountManager.accountsIntern() = getLocalAccountsIntern().accounts
