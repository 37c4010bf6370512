/*
 * Shows the account onboarding screen and connects it to the account manager, a view model holding
 * the screen state and a login activity launched for a result. The public composable builds the
 * view model, watches its state and registers one launcher whose result either goes to the
 * caller's callbacks or to handleLoggedIn. The private composable renders each state with a fade.
 * The top-level handlers turn user actions into account-manager calls or login launches. The
 * screen must be hosted in a ComponentActivity, because removal dialogs are shown on it.
 */
package cz.obrirel.auth.app.onboarding

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.obrirel.auth.LoginActivityExtras
import cz.obrirel.auth.LoginActivityResult
import cz.obrirel.auth.LoginActivityResultContract
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.app.accountdialog.SznAccountRemoveDialog
import cz.obrirel.auth.app.onboarding.model.OnBoardingScreenConfig
import cz.obrirel.auth.app.onboarding.theme.OnBoardingColors
import cz.obrirel.auth.app.onboarding.theme.OnBoardingTheme
import cz.obrirel.auth.app.onboarding.theme.OnBoardingTypography
import cz.obrirel.auth.profile.UserProfileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OnBoardingScreen(
    loginActivityExtras: (LoginInvokePlace) -> LoginActivityExtras,
    onLoggedIn: (LoginActivityResult.LoggedIn) -> Unit,
    onUserSelected: (SznUser) -> Unit,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
    accountManager: SznAccountManager = defaultAccountManager(),
    typography: OnBoardingTypography = OnBoardingTypography(),
    colors: OnBoardingColors = OnBoardingColors.fromResources(),
    config: OnBoardingScreenConfig = OnBoardingScreenConfig.fromResources(),
    onUserRemoved: (SznUser) -> Unit = { },
    onLoginClick: () -> Unit = { },
    onOtherAccountClick: () -> Unit = { },
    onLoginCancel: () -> Unit = { },
    onLoginError: (Throwable) -> Unit = { },
    noAccountsFooter: @Composable () -> Unit = { },
) {
    val context = LocalContext.current
    // Coroutines started from this scope are cancelled when the screen leaves composition, so
    // account work still running at that moment is dropped.
    val scope = rememberCoroutineScope()
    // Runs after every successful composition and throws if the context chain holds no
    // ComponentActivity, before handleUserRemoved tries its cast.
    SideEffect {
        if (context.findActivity() !is ComponentActivity) {
            error("OnBoardingScreen has to be inside ComponentActivity")
        }
    }

    // The factory runs only while the owner's store has no instance yet, so a different
    // accountManager passed in a later composition does not reach an existing view model.
    val viewModel: OnBoardingScreenViewModel = viewModel {
        OnBoardingScreenViewModel(accountManager, UserProfileProvider.createInstance(context, accountManager.name))
    }

    val state by viewModel.state.collectAsState()
    // The result callback is registered once, so these holders let it call the lambdas from the
    // latest composition rather than the first ones.
    val onLoggedInState = rememberUpdatedState(onLoggedIn)
    val onLoginCancelState = rememberUpdatedState(onLoginCancel)
    val onLoginErrorState = rememberUpdatedState(onLoginError)
    val onUserRemovedState = rememberUpdatedState(onUserRemoved)
    val loginActivityResultLauncher =
        rememberLauncherForActivityResult(LoginActivityResultContract()) { result: LoginActivityResult ->
            when (result) {
                LoginActivityResult.Cancelled -> onLoginCancelState.value()
                is LoginActivityResult.Error -> onLoginErrorState.value(result.error)
                is LoginActivityResult.LoggedIn -> scope.launch {
                    handleLoggedIn(accountManager, result, onLoggedInState)
                }
            }
        }

    OnBoardingTheme(colors = colors, typography = typography) {
        OnBoardingScreen(
            modifier = modifier,
            state = state,
            config = config,
            onUserSelected = { user ->
                handleUserSelected(
                    scope, accountManager, onUserSelected, loginActivityResultLauncher, loginActivityExtras, user
                )
            },
            onRemoveUserClick = { user ->
                handleUserRemoved(context, scope, accountManager, onUserRemovedState, user)
            },
            onOtherAccountClick = {
                openOtherAccountLogin(
                    onOtherAccountClick, loginActivityResultLauncher, loginActivityExtras
                )
            },
            onLoginClick = {
                openLogin(onLoginClick, loginActivityResultLauncher, loginActivityExtras)
            },
            onCloseClick = { onCloseClick() },
            noAccountsFooter = noAccountsFooter,
        )
    }
}

@Composable
private fun OnBoardingScreen(
    modifier: Modifier = Modifier,
    state: OnBoardingScreenState,
    config: OnBoardingScreenConfig,
    onUserSelected: (SznUser) -> Unit,
    onRemoveUserClick: (SznUser) -> Unit,
    onOtherAccountClick: () -> Unit,
    onLoginClick: () -> Unit,
    onCloseClick: () -> Unit,
    noAccountsFooter: @Composable () -> Unit,
) {
    Surface(
        modifier = modifier,
        color = OnBoardingTheme.colorScheme.background,
        contentColor = OnBoardingTheme.colorScheme.primary2
    ) {
        // Keying content by the state's class means only a change of state type fades; a new state
        // of the same type updates the current content in place.
        AnimatedContent(
            targetState = state,
            transitionSpec = { ContentTransform(fadeIn(), fadeOut()) },
            contentKey = { it::class },
            label = ""
        ) { currentState ->
            OnBoardingContent(
                screenState = currentState,
                config = config,
                onLoginClick = onLoginClick,
                noAccountsFooter = noAccountsFooter,
                onUserSelected = onUserSelected,
                onRemoveUserClick= onRemoveUserClick,
                onOtherAccountClick = onOtherAccountClick,
                onCloseClick = onCloseClick
            )
        }
    }
}

/**
 * A plain icon button whose content is the shared close icon.
 */
@Composable
internal fun CloseButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = modifier,
        content = ComposableSingletons.closeIcon,
    )
}

/**
 * An account with tokens becomes the default one and is handed on; one without tokens goes to
 * login for that account name.
 */
internal fun handleUserSelected(
    scope: CoroutineScope,
    accountManager: SznAccountManager,
    onUserSelected: (SznUser) -> Unit,
    launcher: ManagedActivityResultLauncher<LoginActivityExtras, LoginActivityResult>,
    loginActivityExtras: (LoginInvokePlace) -> LoginActivityExtras,
    user: SznUser,
) {
    // setDefaultAccount finishes before onUserSelected, so the caller already sees the chosen user
    // as default. A user without tokens gets Authorize extras with its account name, and the
    // outcome comes back through the launcher's callback in OnBoardingScreen.
    scope.launch {
        if (accountManager.hasAuthorizationTokens(user)) {
            accountManager.setDefaultAccount(user)
            onUserSelected(user)
        } else {
            launcher.launch(
                loginActivityExtras(LoginInvokePlace.Authorize).copy(accountName = user.accountName)
            )
        }
    }
}

/**
 * Asks for confirmation when other apps share the account, then removes it.
 */
internal fun handleUserRemoved(
    context: Context,
    scope: CoroutineScope,
    accountManager: SznAccountManager,
    onUserRemoved: State<(SznUser) -> Unit>,
    user: SznUser,
) {
    // The cast depends on the ComponentActivity check in OnBoardingScreen. The account is removed
    // before the caller is told, and onUserRemoved is read through State so the latest lambda
    // runs.
    SznAccountRemoveDialog(
        activity = context.findActivity() as ComponentActivity,
        user = user,
        listener = RemoveDialogListener { removedUser ->
            scope.launch {
                accountManager.removeAccount(removedUser)
                onUserRemoved.value(removedUser)
            }
        },
    ).showDialogIfNeed()
}

/**
 * Notifies the caller first, then starts login with AddAccount extras. The result goes through the
 * same launcher callback as every other login.
 */
internal fun openOtherAccountLogin(
    onOtherAccountClick: () -> Unit,
    launcher: ManagedActivityResultLauncher<LoginActivityExtras, LoginActivityResult>,
    loginActivityExtras: (LoginInvokePlace) -> LoginActivityExtras,
) {
    onOtherAccountClick()
    launcher.launch(loginActivityExtras(LoginInvokePlace.AddAccount))
}

/**
 * Same order as openOtherAccountLogin, but with NoAccounts extras, for the login offered when no
 * account is listed.
 */
internal fun openLogin(
    onLoginClick: () -> Unit,
    launcher: ManagedActivityResultLauncher<LoginActivityExtras, LoginActivityResult>,
    loginActivityExtras: (LoginInvokePlace) -> LoginActivityExtras,
) {
    onLoginClick()
    launcher.launch(loginActivityExtras(LoginInvokePlace.NoAccounts))
}

/**
 * Gets the account manager from the application context, so it does not hold the activity. The
 * cast fails if applicationContext is not an Application.
 */
@Composable
private fun defaultAccountManager(): SznAccountManager {
    return SznAccountManager.getInstance(
        LocalContext.current.applicationContext as Application,
        VersionCompatibilityCheck.getCurrentCheck()
    )
}

/**
 * Walks the ContextWrapper chain through baseContext until a context is not a wrapper, then takes
 * the first Activity found. For example, a theme wrapper around an activity yields the activity as
 * the second element. It throws if no activity is found.
 */
private fun Context.findActivity(): Activity {
    return generateSequence(this) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()
        ?: error("Cannot find Activity")
}
