package cz.obrirel.auth

internal suspend fun SznAccountManager.accountsIntern() = localAccountsIntern.accounts
