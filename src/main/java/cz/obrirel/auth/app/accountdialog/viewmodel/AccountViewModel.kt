/*
 * Wraps one account for display. It turns the provider's user-info and avatar flows and an
 * authorization flow into StateFlows with defaults. Each of these is shared in the given scope
 * only while collected. Name, premium and warning all derive from one shared user-info StateFlow.
 */
package cz.obrirel.auth.app.accountdialog.viewmodel

import androidx.lifecycle.MutableLiveData
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.profile.UserInfo
import cz.obrirel.auth.profile.UserProfileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class AccountViewModel(
    val user: SznUser,
    private val userProfileProvider: UserProfileProvider,
    isActive: Boolean,
    isAuthorized: Flow<Boolean>,
    val coroutineScope: CoroutineScope
) {
    /**
     * Mutable, so AccountDialogViewModel.selectAccount can flip it when accounts swap.
     */
    val isActive = MutableLiveData(isActive)
    val accountName: String = user.accountName
    /**
     * Null until the provider emits; shared by the name and flag flows, so the provider is
     * collected once.
     */
    private var userInfo: StateFlow<UserInfo?> = userProfileProvider.let {
        it.obtainUserInfo(user)
            .stateIn(
                coroutineScope,
                SharingStarted.WhileSubscribed(),
                null
            )
    }

    /**
     * Defaults to true, so the account shows as authorized until the flow emits.
     */
    val isAuthorized = isAuthorized.stateIn(
        coroutineScope, SharingStarted.WhileSubscribed(), true
    )

    /**
     * The initial value is accountName, which resolveUserName returns for null.
     */
    val userName: StateFlow<String> = userInfo.map { resolveUserName(it) }.stateIn(
        coroutineScope,
        SharingStarted.WhileSubscribed(),
        resolveUserName(null)
    )

    val avatarUrl = userProfileProvider.obtainUserAvatarUrl(user).stateIn(
        coroutineScope,
        SharingStarted.WhileSubscribed(),
        ""
    )

    val isPremium: StateFlow<Boolean> = userInfo.map { it?.isPremium ?: false }.stateIn(
        coroutineScope,
        SharingStarted.WhileSubscribed(),
        false
    )

    val hasWarning: StateFlow<Boolean> = userInfo.map { it?.hasWarning ?: false }.stateIn(
        coroutineScope,
        SharingStarted.WhileSubscribed(),
        false
    )

    /**
     * Example: firstname "X" with lastname "" gives "X"; both empty falls back to
     * accountDisplayName, not accountName.
     */
    internal fun resolveUserName(userInfo: UserInfo?): String = when {
        userInfo == null -> user.accountName
        userInfo.firstname.isNotEmpty() && userInfo.lastname.isNotEmpty() ->
            "${userInfo.firstname} ${userInfo.lastname}"
        userInfo.firstname.isNotEmpty() -> userInfo.firstname
        userInfo.lastname.isNotEmpty() -> userInfo.lastname
        else -> userInfo.accountDisplayName
    }
}
