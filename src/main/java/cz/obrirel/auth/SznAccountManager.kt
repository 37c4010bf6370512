/*
 * Keeps a registry of account managers for one process, keyed by name, and provides suspend
 * operations to log in, list accounts, obtain and refresh access tokens, change scopes and revoke
 * authorization. Each manager has its own account storage and token provider. Local storage work
 * goes through localAccountsDispatcher, a pool of at most one thread, so one instance runs its
 * storage tasks one at a time. Reads of other apps' account providers use a separate single-thread
 * remoteApiDispatcher. A millisecond timestamp called the account set version, kept in shared
 * preferences, decides during syncRemoteAccounts whether the remote set is copied, merged or
 * ignored. Adding, removing or copying accounts bumps that version and then broadcasts a sync
 * request.
 */
package cz.obrirel.auth

import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import cz.obrirel.auth.accountstorage.IAccountStorage
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountInfo
import cz.obrirel.auth.app.SznAccountActivity
import cz.obrirel.auth.app.accountdialog.ISznAccountDialogListener
import cz.obrirel.auth.app.accountdialog.SznAccountSelectDialog
import cz.obrirel.auth.app.web.IWebUrlHandler
import cz.obrirel.auth.dimodule.ApplicationComponents
import cz.obrirel.auth.exception.SznAccountUnauthorizedException
import cz.obrirel.auth.exception.SznInvalidStateException
import cz.obrirel.auth.exception.SznNoAccountException
import cz.obrirel.auth.exception.SznOAuthException
import cz.obrirel.auth.exception.SznOAuthRequestException
import cz.obrirel.auth.exception.SznRequestUnauthorized
import cz.obrirel.auth.exception.SznScopesNotAuthorized
import cz.obrirel.auth.exception.SznTokenStorageException
import cz.obrirel.auth.profile.UserProfileProvider
import cz.obrirel.auth.remoteaccounts.LocalAccountSet
import cz.obrirel.auth.remoteaccounts.RemoteAccountInfo
import cz.obrirel.auth.remoteaccounts.RemoteAccountProvider
import cz.obrirel.auth.remoteaccounts.RemoteAccountSet
import cz.obrirel.auth.token.ITokenProvider
import cz.obrirel.auth.token.ScopeCoder
import cz.obrirel.auth.token.Token
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Manager of locally stored accounts and their authorization tokens, synchronized with other apps.
 */
class SznAccountManager private constructor(
  private val context: Application,
  val name: String,
  private val isRemoteEnabled: Boolean = true,
  val instanceId: String,
  val authorizationInfo: SznAuthorizationInfo
) {

  /**
   * Process-wide state: the instance registry and mutable hooks (instance ID provider, web URL
   * handler, logger) that every instance reads through the companion.
   */
  companion object {

    /**
     * Accounts manager instances shared by Application process
     */
    private val sInstanceMutex = Object()

    /**
     * One instance per name. It is written only under sInstanceMutex, but getInstance also reads
     * it without the lock as a fast path.
     */
    private val sInstances: MutableMap<String, SznAccountManager> = LinkedHashMap()

    /**
     * The account manager version
     */
    const val VERSION = 2

    /**
     * Common log tag for account manager
     */
    const val LOGTAG = "SznAccountManager"

    var REMOTE_ACCESS_LOG_ENABLED = false

    /**
     * Provider for application instance ID
     */
    var instanceIdProvider: IInstanceIdProvider? = null

    /**
     * Handler of special web urls
     */
    var webUrlHandler: IWebUrlHandler? = null

    /**
     * The version of interface for sync between apps
     */
    const val REMOTE_API_VERSION = 1

    /**
     * Logger of authorization errors and invalid states
     */
    var logger: ISznAuthorizationLogger? = null

    /**
     * Only the instance with this name has remote sync enabled, and only this one can register
     * accounts in the Android settings.
     */
    const val DEFAULT_ACCOUNT_MANAGER_NAME = "accountDatabase"
    /**
     * The file name and keys are fixed and do not include the instance name, so the account set
     * version and the selection flag are shared by every instance in the process.
     */
    private const val PREFERENCES = "sznAccountManagerPreferences"
    private const val KEY_ACCOUNT_SET_VERSION = "sznAccountSetVersion"

    /**
     * Merged into every app token request, both in obtainAccessTokenIntern and in the master-token
     * branch of refreshApplicationToken.
     */
    const val DEFAULT_SCOPES: String = "r:ucet,rus-login"

    /**
     * A missing value reads as true. It is set to false once the selection dialog has been
     * attempted.
     */
    private const val KEY_PREFERENCE_ACCOUNT_SELECTION_REQUIRED = "accountSelectionRequired"

    /**
     * Scopes kept in the stored master token
     */
    const val MASTER_SCOPES: String = "mobileapps"

    /**
     * Obtain an instance of [SznAccountManager] with the default name
     */
    @JvmStatic
    fun getInstance(
      context: Application,
      compatibilityCheck: CheckedVersions
    ): SznAccountManager = getInstance(context, DEFAULT_ACCOUNT_MANAGER_NAME, compatibilityCheck)
    
    /**
     * Obtain an instance of [SznAccountManager] for given [name]
     */
    @JvmStatic
    fun getInstance(
      context: Application,
      name: String,
      compatibilityCheck: CheckedVersions
    ): SznAccountManager {
      // This lock-free lookup only shortens the common path. createInstance checks the map again
      // under the lock, so two racing callers end up with the same instance.
      val instance = sInstances[name]
      if (instance != null) return instance
      // The remote flag comes from the name, not from the caller, so only
      // DEFAULT_ACCOUNT_MANAGER_NAME gets cross-app sync.
      val isRemoteAccess = name == DEFAULT_ACCOUNT_MANAGER_NAME
      return createInstance(context, name, isRemoteAccess)
    }

    @JvmStatic
    private fun createInstance(
      context: Application,
      name: String,
      isRemoteEnabled: Boolean
    ): SznAccountManager {
      // The instance ID provider and the authorization info are obtained before the lock is taken.
      // If another thread wins the race, these values are computed and then thrown away.
      val instanceIdProvider =
        instanceIdProvider ?: DefaultInstanceIdProvider(context)
      val authorizationInfo = SznAuthorizationInfo.obtainInfo(context)
      val instance = synchronized(sInstanceMutex) {
        // Double-checked creation: an instance stored meanwhile by another thread is returned as
        // is, and neither construction nor the initial sync runs again.
        sInstances[name] ?: SznAccountManager(
          context,
          name,
          isRemoteEnabled,
          instanceIdProvider.getInstanceId(),
          authorizationInfo
        ).also {
          sInstances[name] = it
          if (isRemoteEnabled) {
            // The first sync is only launched on the main scope, and the new instance is returned
            // without waiting for it. A caller that needs synced data should use getAccounts,
            // which syncs before it reads.
            it.coroutineScope.launch { it.syncRemoteAccounts() }
          }
        }
      }
      return instance
    }

    /**
     * These helpers throw instead of returning a checked value. Callers still write `!!`
     * afterwards because the compiler cannot infer non-null from this call.
     */
    @Throws(SznNoAccountException::class)
    private fun assertAccountExists(user: SznUser, accountInfo: AccountInfo?) {
      if (accountInfo == null) {
        throw SznNoAccountException(user)
      }
    }

    /**
     * Throws when the stored scopes do not cover every requested scope, as judged by
     * ScopeCoder.containsScopes.
     */
    @Throws(SznScopesNotAuthorized::class)
    private fun assertContainsScopes(accountInfo: AccountInfo, requestedScopes: String) {
      if (!ScopeCoder.containsScopes(accountInfo.scopes, requestedScopes)) {
        throw SznScopesNotAuthorized(accountInfo.accountName, requestedScopes)
      }
    }

    /**
     * Only the master token is checked here. An account with an app refresh token but an empty
     * master token is rejected.
     */
    @Throws(SznAccountUnauthorizedException::class)
    private fun assertValidAuthorization(accountInfo: AccountInfo) {
      if (accountInfo.masterToken.isEmpty()) {
        throw SznAccountUnauthorizedException(accountInfo.accountName)
      }
    }
  }

  /**
   * Coroutine scope on main Thread for [SznAccountManager]
   */
  internal val coroutineScope = MainScope()

  /**
   * Re-fetched on every access. All instances get the same preferences file.
   */
  private val preferences
    get() = context.getSharedPreferences(
      PREFERENCES,
      Context.MODE_PRIVATE
    )

  private val accountStorage: IAccountStorage
  /**
   * Listener list guarded by callbacksMutex. The propagate methods iterate it while holding that
   * lock.
   */
  private val accountManagerCallbacks = ArrayList<IAccountManagerCallbacks>()

  private val callbacksMutex = Object()
  /**
   * Created during construction from the instance ID and authorization info passed to the
   * constructor, so it exists before any method runs.
   */
  internal val tokenProvider: ITokenProvider =
    ApplicationComponents.provideTokenProvider(context, instanceId, authorizationInfo)

  /**
   * With core size 0, maximum 1 and an unbounded queue, at most one worker thread exists. It is
   * started on demand and ends after 60 idle seconds. All storage lambdas of this instance are
   * therefore serialized.
   */
  private val localAccountsDispatcher = ThreadPoolExecutor(
    0, 1,
    60, TimeUnit.SECONDS,
    LinkedBlockingQueue()
  ).asCoroutineDispatcher()

  /**
   * Kept separate from the storage dispatcher so a slow call into another app's provider does not
   * hold up local storage work.
   */
  private val remoteApiDispatcher = ThreadPoolExecutor(
    0, 1,
    60, TimeUnit.SECONDS,
    LinkedBlockingQueue()
  ).asCoroutineDispatcher()

  /**
   * 0 means no version was ever recorded. Any other value is a System.currentTimeMillis stamp or a
   * version adopted from a remote set. commit writes synchronously, so the value is persisted
   * before the next step, such as a broadcast, runs.
   */
  private var accountSetVersion: Long
    get() = preferences.getLong(KEY_ACCOUNT_SET_VERSION, 0)
    set(value) {
      preferences.edit().putLong(KEY_ACCOUNT_SET_VERSION, value).commit()
    }

  init {
    // The storage is chosen by name, so different manager names keep separate account stores while
    // sharing the preferences.
    accountStorage = ApplicationComponents.provideAccountStorage(context, name)
  }


  /**
   * #Deprecated - use function with [LoginActivityExtras]
   */
  @Deprecated(
    "Pouzijte SznAccountManager.login(resultActivity: Activity, loginExtras: LoginActivityExtras)",
    replaceWith = ReplaceWith(
      "    login(\n      resultActivity, LoginActivityExtras(\n        scopes = scopes,\n        stats = stats,\n        accountManagerName = name,\n      )\n    )"
    )
  )
  fun login(resultActivity: Activity, scopes: String, stats: SznLoginStats) {
    login(resultActivity, LoginActivityExtras(scopes, stats, name))
  }

  /**
   * #Deprecated - use function with [LoginActivityExtras]
   */
  @Deprecated(
    "Pouzijte SznAccountManager.login(resultActivity: Activity, loginExtras: LoginActivityExtras)",
    replaceWith = ReplaceWith(
      "login(      resultActivity, LoginActivityExtras(\n        scopes = scopes,\n        stats = stats,\n        accountName = accountName,\n        titleId = titleId,\n        extras = extras,\n        accountManagerName = name,\n        language = language,\n        themeMode = themeMode,\n      ))"
    )
  )
  @JvmOverloads
  fun login(
    resultActivity: Activity,
    accountName: String,
    scopes: String,
    stats: SznLoginStats,
    titleId: String? = "",
    language: String = "",
    extras: Bundle? = null,
    themeMode: SznAccountActivity.ThemeMode = SznAccountActivity.ThemeMode.Light
  ) {
    // titleId is passed on as the title field of LoginActivityExtras. All other arguments map one
    // to one.
    login(
      resultActivity = resultActivity,
      loginExtras = LoginActivityExtras(
        scopes = scopes,
        stats = stats,
        accountManagerName = name,
        accountName = accountName,
        title = titleId,
        language = language,
        extras = extras,
        themeMode = themeMode
      )
    )
  }

  /**
   * - Starts [SznAccountActivity] to log in user and authorize given [LoginActivityExtras.scopes]
   * - All parameters for [SznAccountActivity] are passed through [LoginActivityExtras]
   */
  fun login(resultActivity: Activity, loginExtras: LoginActivityExtras) {
    // The intent is built with the application context but started from resultActivity. The login
    // result therefore arrives in that activity's onActivityResult with REQUEST_CREATE_ACCOUNT.
    val intent = LoginActivityResultContract().createIntent(
      context,
      loginExtras
    )
    resultActivity.startActivityForResult(intent, SznAccountActivity.REQUEST_CREATE_ACCOUNT)
  }

  suspend fun getAccounts(): List<SznUser> {
    // Remote-enabled instances sync first, so the list already reflects a newer account set from
    // another app.
    if (isRemoteEnabled) {
      syncRemoteAccounts()
    }
    // local only query
    return withContext(localAccountsDispatcher) {
      accountStorage.getAccounts()
    }
  }

  /**
   * This wrapper switches to the storage dispatcher. getLocalAccountsIntern does not switch, so
   * its callers must already be on localAccountsDispatcher.
   */
  internal suspend fun getLocalAccounts(): LocalAccountSet = withContext(localAccountsDispatcher) {
    getLocalAccountsIntern()
  }

  internal fun getLocalAccountsIntern() = LocalAccountSet(
    accountSetVersion, accountStorage.getAccounts()
  )

  /**
   * A new provider is built on every call. Returning null when remote is disabled makes
   * syncRemoteAccounts treat the case as having no other accounts.
   */
  private fun getRemoteAccounts(): RemoteAccountSet? {
    return if (isRemoteEnabled) {
      RemoteAccountProvider(context, authorizationInfo).getAccounts()
    } else {
      null
    }
  }

  suspend fun removeAccount(user: SznUser) {
    withContext(localAccountsDispatcher) {
      // The version is bumped before the removal. Other apps then see this set as newer and merge
      // the removal when they react to the broadcast.
      accountSetVersion = System.currentTimeMillis()
      removeAccountFromLocal(user)
    }
    // broadcast to remote accounts
    broadcastAccountSyncRequest()
  }

  private fun removeAccountFromLocal(user: SznUser) {
    Log.d(LOGTAG, "Removing account from local: ${user.accountName}")
    // If storage reports failure, only an invalid state is logged. No callback fires and the
    // Android account is left alone.
    if (!accountStorage.removeAccount(user)) {
      logger?.logInvalidState(
        SznInvalidStateException("Failed to remove account: ${user.userId}")
      )
    } else {
      propagateAccountRemoved(user)
      // remove from android account manager
      try {
        // The Android account is removed whether or not showInSettings is set. Errors from the
        // system account manager are logged and do not undo the local removal.
        val manager = AccountManager.get(context)
        manager.removeAccount(
          android.accounts.Account(
            user.accountName, authorizationInfo.accountType
          ), null, null
        )
      } catch (e: Exception) {
        Log.e(LOGTAG, e.toString())
        logger?.logError(e)
      }
    }
  }

  /**
   * Create [OkHttpClient] which is authorized by account manager on backend
   */
  @JvmOverloads
  fun authorizeHttpClient(
    client: OkHttpClient, user: SznUser, scopes: String, authMethod: SznAuthMethod, retryAll400: Boolean = false
  ): OkHttpClient {
    // The interceptor is added to a new client built from the given one. The passed client itself
    // gains no interceptor.
    return client.newBuilder()
      .addInterceptor(SznAuthorizationInterceptor(this, user, scopes, authMethod, retryAll400))
      .build()
  }

  suspend fun obtainAccessToken(user: SznUser, scopes: String): String {
    return obtainAccessTokenIntern(user, scopes)
  }

  /**
   * Example: stored scopes "a,b" and requested "c". containsScopes fails, so the app tokens are
   * cleared. The scopes are merged into "c"+"a,b", then merged with DEFAULT_SCOPES. Because the
   * refresh token is now empty, refreshApplicationToken takes the master-token branch, and the
   * result is stored.
   */
  private suspend fun obtainAccessTokenIntern(user: SznUser, scopes: String): String {
    val currentAccountInfo = withContext(localAccountsDispatcher) {
      val accountInfo = accountStorage.getAccountInfo(user)
      assertAccountExists(user, accountInfo)
      accountInfo!!
      // With neither token stored, no refresh is possible. The method fails here without any
      // network call.
      if (accountInfo.masterToken.isEmpty() && accountInfo.refreshToken.isEmpty()) {
        throw SznAccountUnauthorizedException(accountInfo.accountName)
      }
      // if additional scopes, clear app tokens
      if (!ScopeCoder.containsScopes(accountInfo.scopes, scopes)) {
        Log.d(
          LOGTAG,
          "Have no requested scopes $scopes (have ${accountInfo.scopes})"
        )
        // Clearing the refresh token here is what makes refreshApplicationToken derive a new app
        // token from the master token with the wider scope list.
        accountInfo.accessToken = ""
        accountInfo.refreshToken = ""
        accountInfo.expirationTime = 0
      } else {
        if (accountInfo.isAccessTokenValid()) {
          // A still-valid token with sufficient scopes is returned without a network call or a
          // storage write.
          return@withContext accountInfo
        }
      }

      val combinedScopes = ScopeCoder.mergeScopes(scopes, accountInfo.scopes)
      // include login/account account state scopes for compatibility
      val finalScopes = ScopeCoder.mergeScopes(combinedScopes, DEFAULT_SCOPES)
      val refreshedAppToken = refreshApplicationToken(accountInfo, finalScopes)
      // The refreshed info is stored even when it is marked unauthorized, so the unauthorized
      // state persists for later calls.
      accountStorage.updateAccountInfo(refreshedAppToken)
      refreshedAppToken
    }

    // Callbacks are notified before the exception reaches the caller. This check runs on the
    // caller's context, after the storage lambda has finished.
    if (!currentAccountInfo.isAuthorized()) {
      propagateUserUnauthorized(user)
      throw SznAccountUnauthorizedException(currentAccountInfo.accountName)
    }
    return currentAccountInfo.accessToken
  }

  /**
   * - Refresh scopes and tokens for user, if it cannot be refreshed, account is unauthorized
   */
  private suspend fun refreshApplicationToken(
    accountInfo: AccountInfo,
    appScopes: String
  ): AccountInfo {
    // The sources are tried in order: the app refresh token, then the master token, otherwise the
    // account is unauthorized. On an OAuth failure while a refresh token exists, the method
    // recurses once with the refresh token cleared, which lands in the master branch. That second
    // call has an empty refresh token, so recursion depth is at most two. Other exceptions, such
    // as I/O, propagate. The stored account then stays unchanged because updateAccountInfo is
    // never reached.
    Log.d(LOGTAG, "Refreshing scopes for ${accountInfo.accountName} - $appScopes")
    return try {
      val refreshedAppToken = if (accountInfo.refreshToken.isNotEmpty()) {
        Log.d(LOGTAG, "Refreshing access token using app refresh token ${accountInfo.accountName}")
        // try to refresh app token
        tokenProvider.refreshToken(accountInfo.refreshToken)
      } else if (accountInfo.masterToken.isNotEmpty()) {
        Log.d(
          LOGTAG,
          "Refreshing access token app token using master token ${accountInfo.accountName}"
        )
        // obtain app token from master token first
        obtainAppToken(
          masterToken = accountInfo.masterToken,
          appScopes = ScopeCoder.mergeScopes(appScopes, DEFAULT_SCOPES)
        )
      } else {
        // No token to try, so the method returns early with an unauthorized copy and makes no
        // network call.
        return accountInfo.copy().apply { setUnauthorized() }
      }
      // Only the app token fields and scopes are replaced. The master token carries over unchanged
      // from the copy.
      accountInfo.copy(
        scopes = appScopes,
        refreshToken = refreshedAppToken.refreshToken,
        accessToken = refreshedAppToken.accessToken,
        expirationTime = refreshedAppToken.expirationTime
      )
    } catch (ex: Exception) {
      Log.w(LOGTAG, ex.toString())
      if (ex is SznOAuthException || ex is SznOAuthRequestException) {
        if (accountInfo.refreshToken.isEmpty()) {
          // Reached when even the master-token path failed. Clearing the scopes makes any later
          // scope request miss, so the app tokens are rebuilt from scratch.
          return accountInfo.copy().apply {
            setUnauthorized()
            // clear scopes, it is not able to be authorized at all
            scopes = ""
          }
        }
        val withoutRefreshTokenAccountInfo = accountInfo.copy(
          scopes = appScopes,
          refreshToken = "",
          accessToken = "",
          expirationTime = 0
        )
        // Retries with cleared app tokens. Because refreshToken is empty, this call can only use
        // the master token or end unauthorized.
        return refreshApplicationToken(withoutRefreshTokenAccountInfo, appScopes)
      } else {
        throw ex
      }
    }
  }

  /**
   * The master token is first weakened to appScopes with Preserve, then refreshed to get an access
   * token. With empty appScopes, the master token is refreshed directly and gets no scope
   * narrowing.
   */
  private suspend fun obtainAppToken(masterToken: String, appScopes: String): Token {
    Log.d(LOGTAG, "Scopes to keep in app token: $appScopes")
    val appToken = if (appScopes.isNotEmpty()) {
      tokenProvider.weakenRefreshToken(
        masterToken, appScopes, ITokenProvider.WeakenType.Preserve
      )
    } else {
      masterToken
    }
    return tokenProvider.refreshToken(appToken)
  }


  /**
   * - Check if the access token is locally saved, but do not request
   */
  suspend fun peekAuthToken(user: SznUser): String? = withContext(localAccountsDispatcher) {
    // Returns only what is stored. Expiry is not checked and no network call is made.
    accountStorage.peekAccessToken(user)
  }

  suspend fun invalidateAccessToken(user: SznUser) = withContext(localAccountsDispatcher) {
    invalidateAccessTokenIntern(user)
  }

  /**
   * Invalidate refresh and access tokens
   */
  suspend fun invalidateRefreshToken(user: SznUser) {
    // The master token and expiration time are left intact. When a new token is next needed,
    // refreshApplicationToken can rebuild the app tokens through the master-token branch.
    withContext(localAccountsDispatcher) {
      val accountInfo = accountStorage.getAccountInfo(user) ?: return@withContext
      accountInfo.accessToken = ""
      accountInfo.refreshToken = ""
      accountStorage.updateAccountInfo(accountInfo)
    }
  }

  /**
   * Store an access token the backend sent back with a response (ds/lsds cookie)
   */
  @Throws(SznTokenStorageException::class)
  fun updateAccessToken(user: SznUser, accessToken: String) {
    // Not suspend: it reads and writes storage on the caller's thread, not on
    // localAccountsDispatcher.
    val accountInfo = accountStorage.getAccountInfo(user)
      ?: throw SznTokenStorageException("Failed to update access token: ${user.userId}")
    accountInfo.accessToken = accessToken
    accountStorage.updateAccountInfo(accountInfo)
  }

  private fun invalidateAccessTokenIntern(user: SznUser) {
    // A false result from storage is logged as an invalid state and nothing is thrown.
    if (!accountStorage.invalidateAccessToken(user)) {
      logger?.logInvalidState(
        SznInvalidStateException("Failed to invalid access token: ${user.userId}")
      )
    }
  }

  /**
   * Makes account unauthorized, optionally revoking its master token on backend
   */
  suspend fun revokeAuthorization(user: SznUser, revokeOnBackend: Boolean = true) {
    // An unknown account is ignored without a callback. Backend revocation errors are swallowed,
    // so the account is always marked unauthorized locally. Listeners are notified after leaving
    // the storage dispatcher.
    Log.d(LOGTAG, "Revoking authorization for: ${user.accountName}")
    val unauthorizedAccountInfo = withContext(localAccountsDispatcher) {
      val accountInfo = accountStorage.getAccountInfo(user) ?: return@withContext null
      if (!revokeOnBackend) {
        accountInfo.setUnauthorized()
        accountStorage.updateAccountInfo(accountInfo)
        return@withContext accountInfo
      }
      // try to invalidate refresh token
      try {
        tokenProvider.revokeToken(
          ITokenProvider.TokenType.Refresh, accountInfo.masterToken
        )
      } catch (e: Exception) {
        // it doesn't matter what happened, it might be already invalidated
        Log.e(LOGTAG, e.toString())
      }
      accountInfo.setUnauthorized()
      accountStorage.updateAccountInfo(accountInfo)
      accountInfo
    }
    if (unauthorizedAccountInfo != null) {
      propagateUserUnauthorized(user)
    }
  }

  @Throws(SznTokenStorageException::class)
  internal suspend fun addAccount(token: Token, appScopes: String): SznUser {
    Log.d(LOGTAG, "Adding new account: ${token.accountName}")
    val user = SznUser(token.accountName, token.userId)
    withContext(localAccountsDispatcher) {
      // master token keeps only the master scopes
      val masterToken = tokenProvider.weakenRefreshToken(
        token.refreshToken,
        MASTER_SCOPES,
        ITokenProvider.WeakenType.Preserve
      )
      val appToken = obtainAppToken(
        masterToken = token.refreshToken,
        appScopes = appScopes
      )
      val currentTimeMillis = System.currentTimeMillis()
      val accountInfo = AccountInfo(
        appToken.userId,
        appToken.accountName,
        appScopes,
        appToken.refreshToken,
        appToken.accessToken,
        currentTimeMillis,
        VERSION,
        appToken.expirationTime,
        currentTimeMillis,
        "",
        masterToken
      )
      // The version is stamped with the same time used for the account timestamps, before the
      // account is stored.
      accountSetVersion = currentTimeMillis
      addAccountToLocal(accountInfo)
      try {
        // Setting the default stamps lastDefaultTime, so an account logged in here never triggers
        // isAccountSelectionRequired.
        setDefaultAccount(user)
      } catch (e: Exception) {
        Log.e(LOGTAG, "Setting account as active failed: $e")
      }
      accountInfo
    }
    propagateUserAuthorized(user)
    broadcastAccountSyncRequest()
    return user
  }

  /**
   * The Android system account is created only for the default-named manager with showInSettings
   * enabled. Its errors are logged and do not roll back the stored account.
   */
  private fun addAccountToLocal(accountInfo: AccountInfo) {
    Log.d(LOGTAG, "Adding account to local: ${accountInfo.accountName}")
    accountStorage.addAccount(accountInfo)
    // add to android account manager, if enabled
    if (authorizationInfo.showInSettings && name == DEFAULT_ACCOUNT_MANAGER_NAME) {
      try {
        val manager = AccountManager.get(context)
        manager.addAccountExplicitly(
          android.accounts.Account(
            accountInfo.accountName, authorizationInfo.accountType
          ), null, null
        )
      } catch (e: Exception) {
        Log.e(LOGTAG, e.toString())
        logger?.logError(e)
      }
    }
  }

  /**
   * Runs on the remote dispatcher and does nothing for instances without remote access.
   */
  private suspend fun broadcastAccountSyncRequest() = withContext(remoteApiDispatcher) {
    if (isRemoteEnabled) {
      Log.d(LOGTAG, "Broadcasting account sync")
      val accountApi = RemoteAccountProvider(context, authorizationInfo)
      accountApi.syncAccounts()
    }
  }

  private fun updateRefreshToken(user: SznUser, refreshToken: String) {
    // Like the other storage writes, a false result is only logged, not thrown.
    if (!accountStorage.updateRefreshToken(user, refreshToken)) {
      logger?.logInvalidState(
        SznInvalidStateException("Failed to update refresh token: ${user.userId}")
      )
    }
  }

  /**
   * - Obtain refresh token for [user]
   * - If account doesn't exist, throws [SznNoAccountException]
   */
  suspend fun getRefreshToken(user: SznUser): String = withContext(localAccountsDispatcher) {
    // A null result from storage means the account does not exist and becomes
    // SznNoAccountException.
    accountStorage.getRefreshToken(user) ?: throw  SznNoAccountException(user)
  }

  /**
   * - Obtain saved user's scopes
   * - If account doesn't exist, throws [SznNoAccountException]
   */
  suspend fun getScopes(user: SznUser): String {
    return withContext(localAccountsDispatcher) {
      accountStorage.getScopes(user) ?: throw SznNoAccountException(user)
    }
  }

  /**
   * Get unique authorized refresh token scopes
   */
  suspend fun getRefreshTokenScopes(refreshToken: String): String {
    // These lookups touch no storage, so they run on Dispatchers.IO and do not queue behind the
    // storage dispatcher.
    return withContext(Dispatchers.IO) {
      tokenProvider.listAuthorizedScopes(ITokenProvider.TokenType.Refresh, refreshToken)
    }
  }

  /**
   * Get unique authorized access token scopes
   */
  suspend fun getAccessTokenScopes(accessToken: String): String {
    return withContext(Dispatchers.IO) {
      tokenProvider.listAuthorizedScopes(ITokenProvider.TokenType.Access, accessToken)
    }
  }

  /**
   * Get account master token scopes
   */
  suspend fun getMasterTokenScopes(user: SznUser): String {
    // The backend listing runs inside the storage dispatcher, so other storage work of this
    // instance waits for the network call.
    return withContext(localAccountsDispatcher) {
      val accountInfo = accountStorage.getAccountInfo(user)
      assertAccountExists(user, accountInfo)
      accountInfo!!
      // scopes are listed by backend for the stored master token
      tokenProvider.listAuthorizedScopes(ITokenProvider.TokenType.Refresh, accountInfo.masterToken)
    }
  }

  /**
   * Remove scopes from refresh token and from the saved account
   * @return new scopes for this account
   */
  suspend fun removeScopes(user: SznUser, scopesToRemove: String): String = withContext(localAccountsDispatcher) {
    // A blank request returns the current scopes, or "" for a missing account, without a network
    // call and without throwing.
    if (scopesToRemove.isBlank()) {
      return@withContext accountStorage.getScopes(user) ?: ""
    }
    // getRefreshToken throws for a missing account. The backend weakening runs before any local
    // change, so a failure there leaves the stored account untouched.
    val refreshToken = getRefreshToken(user)
    // weaken given token with parameters scopes removal
    val weakenedToken = tokenProvider.weakenRefreshToken(refreshToken, scopesToRemove)
    // The access token is invalidated before the scopes change locally, so no cached token with
    // the removed scopes is handed out afterwards.
    invalidateAccessTokenIntern(user)
    val result = accountStorage.removeScopes(user, scopesToRemove)
    updateRefreshToken(user, weakenedToken)
    result
  }

  /**
   * Keep only [scopesToKeep] for the account and remove the others
   * @return new scopes for this account
   */
  suspend fun keepScopes(user: SznUser, scopesToKeep: String): String {
    // Validation order: account exists, master token present, then the stored scopes cover
    // scopesToKeep. Example: stored "a,b,c" and keep "a" means the difference from
    // ScopeCoder.removeScopes is passed on. If nothing remains to remove, removeScopes returns the
    // stored scopes without a network call.
    val accountInfo = withContext(localAccountsDispatcher) {
      accountStorage.getAccountInfo(user)
    }
    assertAccountExists(user, accountInfo)
    accountInfo!!
    assertValidAuthorization(accountInfo)
    assertContainsScopes(accountInfo, scopesToKeep)
    // remove all unnecessary scopes
    val removedScopes = ScopeCoder.removeScopes(accountInfo.scopes, scopesToKeep)
    return removeScopes(user, removedScopes)
  }

  suspend fun getAccountVersion(user: SznUser): Int = withContext(localAccountsDispatcher) {
    accountStorage.getAccountVersion(user)
  }

  /**
   * Every exception, including SznNoAccountException, comes back as Result.failure instead of
   * being thrown.
   */
  suspend fun setDefaultAccount(user: SznUser): Result<Boolean> {
    return withContext(localAccountsDispatcher) {
      try {
        setDefaultAccountIntern(user)
        Result.success(true)
      } catch (e: Exception) {
        Result.failure(e)
      }
    }
  }

  /**
   * The default is marked by stamping lastDefaultTime with the current time.
   * isAccountSelectionRequired treats 0 as never chosen explicitly.
   */
  @Throws(SznNoAccountException::class)
  private fun setDefaultAccountIntern(user: SznUser) {
    val accountInfo = accountStorage.getAccountInfo(user) ?: throw SznNoAccountException(user)
    accountInfo.lastDefaultTime = System.currentTimeMillis()
    accountStorage.updateAccountInfo(accountInfo)
  }

  suspend fun getDefaultAccount(): SznUser? = withContext(localAccountsDispatcher) {
    accountStorage.getDefaultAccount()?.let { SznUser(it.accountName, it.userId) }
  }

  /**
   * Get specific user by it's [accountName]
   */
  suspend fun findAccountByName(accountName: String): SznUser? {
    // A linear scan over the full local list on the storage dispatcher.
    return withContext(localAccountsDispatcher) {
      getLocalAccountsIntern().accounts.find { it.accountName == accountName }
    }
  }

  /**
   * Get specific user by it's [userId]
   */
  suspend fun findAccountByUserId(userId: Int): SznUser? {
    return withContext(localAccountsDispatcher) {
      getLocalAccountsIntern().accounts.find { it.userId == userId }
    }
  }

  @Throws(IOException::class)
  suspend fun isAccountAuthorized(user: SznUser): Boolean = withContext(localAccountsDispatcher) {
    isAccountAuthorized(user, true)
  }

  suspend fun hasAuthorizationTokens(user: SznUser): Boolean = withContext(localAccountsDispatcher) {
    // Only checks that tokens are stored. Their validity is not verified and no network call is
    // made.
    val accountInfo = accountStorage.getAccountInfo(user) ?: return@withContext false
    return@withContext accountInfo.masterToken.isNotEmpty() || accountInfo.refreshToken.isNotEmpty()
  }

  /**
   * Gets an access token, refreshing it if needed, then verifies it on the backend.
   * SznAccountUnauthorizedException gives false. On SznRequestUnauthorized or SznOAuthException,
   * the first pass invalidates the access token and retries once; the second pass marks the
   * account unauthorized locally (no backend revoke) and returns false. Any other exception, such
   * as IOException, propagates so callers can tell a network failure from lost authorization.
   */
  @Throws(IOException::class)
  private suspend fun isAccountAuthorized(user: SznUser, retry: Boolean): Boolean {
    // Reads storage directly, relying on the caller already being on localAccountsDispatcher. A
    // missing account counts as not authorized.
    val accountInfo = accountStorage.getAccountInfo(user) ?: return false
    return try {
      val accessToken = obtainAccessTokenIntern(user, accountInfo.scopes)
      // check created access token on backend
      withContext(Dispatchers.IO) {
        tokenProvider.listAuthorizedScopes(ITokenProvider.TokenType.Access, accessToken)
      }
      // we have access token, so account is really authorized
      true
    } catch (e: SznAccountUnauthorizedException) {
      false
    } catch (e: Exception) {
      // Probably I/O Exception, we cannot say that it is unauthorized
      if (e is SznRequestUnauthorized || e is SznOAuthException) {
        // Try to refresh access token once again
        if (retry) {
          invalidateAccessTokenIntern(user)
          isAccountAuthorized(user, false)
        } else {
          // Refresh token is expired
          revokeAuthorization(user, false)
          false
        }
      } else {
        throw e
      }
    }
  }

  // events callbacks

  fun addAccountManagerCallbacks(callbacks: IAccountManagerCallbacks) {
    // Registration is guarded by the same lock the propagate methods hold while they iterate.
    synchronized(callbacksMutex) { accountManagerCallbacks.add(callbacks) }
  }

  fun removeAccountManagerCallbacks(callbacks: IAccountManagerCallbacks) {
    synchronized(callbacksMutex) { accountManagerCallbacks.remove(callbacks) }
  }

  /**
   * Listeners run synchronously on whatever thread triggers the event, which may be the storage
   * dispatcher thread, and they run while the lock is held.
   */
  private fun propagateUserUnauthorized(user: SznUser) = synchronized(callbacksMutex) {
    for (callback in accountManagerCallbacks) {
      callback.onAccountUnauthorized(user)
    }
  }

  private fun propagateUserAuthorized(user: SznUser) = synchronized(callbacksMutex) {
    for (callback in accountManagerCallbacks) {
      callback.onAccountAuthorized(user)
    }
  }

  private fun propagateRemoteAccountSaved(user: SznUser) = synchronized(callbacksMutex) {
    for (callback in accountManagerCallbacks) {
      callback.onRemoteAccountSaved(user)
    }
  }

  private fun propagateAccountRemoved(user: SznUser) = synchronized(callbacksMutex) {
    for (callback in accountManagerCallbacks) {
      callback.onAccountRemoved(user)
    }
  }

  // account merging

  internal suspend fun syncRemoteAccounts(remoteApiVersion: Int) {
    // The remote API version is only logged. Behaviour is the same as the parameterless sync.
    Log.d(LOGTAG, "Syncing accounts by remote request with version $remoteApiVersion")
    if (isRemoteEnabled) {
      syncRemoteAccounts()
    }
  }

  /**
   * Remote is read first on its own dispatcher, then the decision runs on the storage dispatcher.
   * No remote set and local version above 0: nothing happens. No remote set and local 0: stamp
   * now. Local 0 and a remote set: copy everything. Local below remote: merge and adopt the remote
   * version, e.g. local 1000 and remote 2000 become 2000. Otherwise (remote 0, equal, or local
   * newer) nothing changes.
   */
  internal suspend fun syncRemoteAccounts() {
    // Other applications' providers are not read on the caller's (often the main) thread.
    val remoteAccountSet = withContext(remoteApiDispatcher) { getRemoteAccounts() }
    withContext(localAccountsDispatcher) {
      val localAccountSet = getLocalAccountsIntern()
      if (remoteAccountSet == null && localAccountSet.accountSetVersion > 0) {
        Log.d(LOGTAG, "Remote sync: Has no other accounts, version is ok")
      } else if (remoteAccountSet == null) {
        // there is no account stored, save version
        Log.d(LOGTAG, "Remote sync: Has no other accounts, initial version set")
        accountSetVersion = System.currentTimeMillis()
      } else if (localAccountSet.accountSetVersion == 0L) {
        Log.d(
          LOGTAG,
          "Remote sync: Has other accounts, initial copy and version set - ${remoteAccountSet.packageName}"
        )
        copyRemoteAccounts(remoteAccountSet)
      } else if (localAccountSet.accountSetVersion < remoteAccountSet.accountSetVersion) {
        Log.d(
          LOGTAG,
          "Remote sync: Has other accounts with newer version, merging accounts - ${remoteAccountSet.packageName}"
        )
        mergeRemoteAccounts(localAccountSet, remoteAccountSet)
      } else {
        if (remoteAccountSet.accountSetVersion == 0L) {
          Log.d(
            LOGTAG,
            "Remote sync: Has other accounts from older auth lib, nothing to do - ${remoteAccountSet.packageName}"
          )
        } else if (remoteAccountSet.accountSetVersion == localAccountSet.accountSetVersion) {
          Log.d(
            LOGTAG,
            "Remote sync: Account sets are same, nothing to do - ${remoteAccountSet.packageName}"
          )
        } else {
          Log.d(
            LOGTAG,
            "Remote sync: Have newer account set, nothing to do - ${remoteAccountSet.packageName}"
          )
        }
      }
    }
  }

  /**
   * Only accounts absent locally are added. The version becomes the current time rather than the
   * remote version.
   */
  private fun copyRemoteAccounts(remoteAccountSet: RemoteAccountSet) {
    Log.d(
      LOGTAG,
      "Remote sync: Copy from ${remoteAccountSet.packageName} - ${remoteAccountSet.accountSetVersion}"
    )
    remoteAccountSet.accounts.forEach { addRemoteAccount(it) }
    accountSetVersion = System.currentTimeMillis()
  }

  /**
   * Example: local {A,B} and remote {B,C}. A is removed (with callbacks and Android removal), C is
   * added with only its master token, and B gets its master token updated. Adopting the remote
   * version at the end makes the two sets compare equal on the next sync.
   */
  private fun mergeRemoteAccounts(
    localAccountSet: LocalAccountSet, remoteAccountSet: RemoteAccountSet
  ) {
    Log.d(
      LOGTAG, "Remote sync: Merge with ${remoteAccountSet.packageName} - ${remoteAccountSet.accountSetVersion}"
    )
    val localAccountsToRemove = localAccountSet.accounts.filter {
      remoteAccountSet.accounts.find { remoteAccount -> remoteAccount.user == it } == null
    }
    val remoteAccountsToAdd = remoteAccountSet.accounts.filter {
      !localAccountSet.accounts.contains(it.user)
    }
    val remoteAccountsToUpdate = remoteAccountSet.accounts.filter {
      localAccountSet.accounts.contains(it.user)
    }
    Log.d(
      LOGTAG,
      "Remote sync: Adding accounts - ${remoteAccountsToAdd.map { it.user.accountName }}"
    )
    Log.d(
      LOGTAG,
      "Remote sync: Removing accounts - ${localAccountsToRemove.map { it.accountName }}"
    )
    Log.d(
      LOGTAG,
      "Remote sync: Updating accounts - ${remoteAccountsToUpdate.map { it.user.accountName }}"
    )
    localAccountsToRemove.forEach { removeAccountFromLocal(it) }
    remoteAccountsToAdd.forEach { addRemoteAccount(it) }
    remoteAccountsToUpdate.forEach { updateLocalAccount(it) }
    accountSetVersion = remoteAccountSet.accountSetVersion
  }

  /**
   * The account is stored with empty scopes and app tokens, keeping only the remote master token.
   * The first obtainAccessToken therefore builds app tokens through the master-token branch. It
   * writes storage directly and does not create an Android system account.
   */
  private fun addRemoteAccount(remoteAccount: RemoteAccountInfo) {
    // Saves the remote account with its master token only if it doesn't exist locally
    if (accountStorage.getAccountInfo(remoteAccount.user) == null) {
      Log.d(
        LOGTAG,
        "Saving remote account: ${remoteAccount.user.accountName} - ${remoteAccount.packageName}"
      )
      val accountInfo = AccountInfo(
        remoteAccount.user.userId,
        remoteAccount.user.accountName,
        "",
        "",
        "",
        0,
        VERSION,
        0,
        0,
        "",
        remoteAccount.masterRefreshToken
      )
      accountStorage.addAccount(accountInfo)
      propagateRemoteAccountSaved(remoteAccount.user)
    }
  }

  /**
   * Only the master token is replaced. Existing scopes and app tokens are kept as they are.
   */
  private fun updateLocalAccount(remoteAccount: RemoteAccountInfo) {
    // Only account which already exists in local database gets its master token updated
    val user = remoteAccount.user
    val existingAccount = accountStorage.getAccountInfo(user)
    if (existingAccount != null) {
      Log.d(LOGTAG, "Updating existing account from remote: ${user.accountName}")
      existingAccount.masterToken = remoteAccount.masterRefreshToken
      accountStorage.updateAccountInfo(existingAccount)
    }
  }

  /**
   * No dispatcher switch. copyAccount calls it on another manager from the caller's context.
   */
  internal fun getAccountInfo(user: SznUser) = accountStorage.getAccountInfo(user)

  /**
   * Selection is required when the default account was never set explicitly
   * and the selection hasn't been shown yet
   */
  suspend fun isAccountSelectionRequired(): Boolean = withContext(localAccountsDispatcher) {
    // Selection is required only when a default account exists, its lastDefaultTime is still 0,
    // and the shared flag is still true (its default).
    val defaultAccount = accountStorage.getDefaultAccount()
    val selectionRequiredFlag =
      preferences.getBoolean(KEY_PREFERENCE_ACCOUNT_SELECTION_REQUIRED, true)

    Log.d(
      LOGTAG,
      "Is account selection required: ${defaultAccount?.accountName} - ${defaultAccount?.lastDefaultTime} - $selectionRequiredFlag"
    )
    return@withContext defaultAccount != null && defaultAccount.lastDefaultTime == 0L && selectionRequiredFlag
  }

  private fun setSelectionRequired(required: Boolean) {
    // apply writes asynchronously. The in-memory value changes at once, so a following
    // isAccountSelectionRequired already sees false.
    preferences.edit().putBoolean(KEY_PREFERENCE_ACCOUNT_SELECTION_REQUIRED, required).apply()
  }

  /**
   * The check waits until the activity is resumed. The flag is cleared before the dialog is
   * created, so later calls do not try again whatever the dialog does. Because the flag is shared,
   * this holds across instance names.
   */
  fun showAccountSelectionIfNeeded(
    activity: FragmentActivity,
    listener: ISznAccountDialogListener
  ) {
    // lifecycleScope will not be canceled for pauses, but for fully destroy
    activity.lifecycleScope.launchWhenResumed {
      if (isAccountSelectionRequired()) {
        setSelectionRequired(false)
        SznAccountSelectDialog(activity, listener).showDialogIfNeeded()
      }
    }
  }

  /**
   * The source account is read on the caller's thread and added whole, tokens included, through
   * addAccountToLocal. The version is then bumped and a sync broadcast. No account callbacks are
   * fired for the copy.
   */
  suspend fun copyAccount(
    sourceAccountManager: SznAccountManager,
    user: SznUser
  ) {
    // we cannot update that account, it is the same one
    if (name == sourceAccountManager.name) {
      // Same name means the same storage, so copying would target the account itself.
      return
    }
    val sourceAccount = sourceAccountManager.getAccountInfo(user) ?: return
    withContext(localAccountsDispatcher) {
      addAccountToLocal(sourceAccount)
      accountSetVersion = System.currentTimeMillis()
    }
    broadcastAccountSyncRequest()
  }

  /**
   * The cached profile is used when present. Otherwise a network fetch follows, and any failure
   * from either comes back as Result.failure.
   */
  suspend fun obtainSaid(user: SznUser): Result<String> {
    val userProfileProvider = UserProfileProvider.createInstance(context)
    return try {
      // try to get cached profile first
      val cachedInfo = userProfileProvider.getCachedUserInfo(user) ?: userProfileProvider.getUserInfo(user)
      Result.success(cachedInfo.said)
    } catch (e: Exception) {
      Log.e(LOGTAG, "Obtain said error: $e")
      Result.failure(e)
    }
  }

  /**
   * Same lookup order and failure handling as obtainSaid, returning the profile's isEmailSupported
   * value.
   */
  suspend fun isEmailSupported(user: SznUser): Result<Boolean> {
    val userProfileProvider = UserProfileProvider.createInstance(context)
    return try {
      // try to get cached profile first
      val cachedInfo = userProfileProvider.getCachedUserInfo(user) ?: userProfileProvider.getUserInfo(user)
      Result.success(cachedInfo.isEmailSupported)
    } catch (e: Exception) {
      Log.e(LOGTAG, "Obtain said error: $e")
      Result.failure(e)
    }
  }
}
