package cz.obrirel.auth.app.onboarding.model

import cz.obrirel.auth.SznUser

/**
 * Snapshot of one account's display state, produced by accountModelFlow.
 */
data class AccountModel(
    val user: SznUser,
    val isAuthorized: Boolean,
    val userName: String,
    val accountName: String,
    val avatarUrl: String,
    val isPremium: Boolean,
    val hasWarning: Boolean,
)
