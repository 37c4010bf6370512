/*
 * Queries the account content providers of other installed applications, found through an intent
 * action, and turns their rows into RemoteAccountSet values. Every request carries this
 * environment's name as a query parameter. getAccounts keeps the set with the highest version,
 * ties going to the first, and gives null when no set is read; syncAccounts sends an update to
 * each provider; getAppsWithAccount keeps the applications whose provider returns a row for the
 * user. An exception at one provider leaves the others unaffected.
 */
package cz.obrirel.auth.remoteaccounts

import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.util.Log
import cz.obrirel.auth.SznAccountContentProvider
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznAuthorizationInfo
import cz.obrirel.auth.SznUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the accounts that other applications on the device share through their
 * [SznAccountContentProvider], for the same environment.
 */
class RemoteAccountProvider(
  private val context: Context,
  private val authInfo: SznAuthorizationInfo
) {

  // The providers answer ACTION_ACCOUNTS (manifest intent-filter), which <queries> makes visible.
  private fun otherProviders(): List<ProviderInfo> =
    context.packageManager.queryIntentContentProviders(Intent(ACTION_ACCOUNTS), 0)
      .map { it.providerInfo }
      .filter { it.packageName != context.packageName }

  private fun uri(provider: ProviderInfo, vararg path: String): Uri =
    Uri.Builder().scheme("content").authority(provider.authority)
      .apply { path.forEach { appendPath(it) } }
      .appendQueryParameter(SznAccountContentProvider.QUERY_ENV, authInfo.environment.name)
      .build()

  /**
   * The newest account set of the other applications, or null when none shares accounts.
   */
  fun getAccounts(): RemoteAccountSet? = otherProviders().mapNotNull { provider ->
    try {
      // A null cursor yields null for this provider, which mapNotNull drops.
      context.contentResolver.query(uri(provider, SznAccountContentProvider.PATH_LIST_ACCOUNTS), null, null, null, null)?.use { cursor ->
        val accounts = ArrayList<RemoteAccountInfo>()
        while (cursor.moveToNext()) {
          val user = SznUser(
            cursor.getString(cursor.getColumnIndexOrThrow(SznAccountContentProvider.KEY_ACCOUNT_NAME)),
            cursor.getInt(cursor.getColumnIndexOrThrow(SznAccountContentProvider.KEY_USER_ID))
          )
          accounts.add(RemoteAccountInfo(user, provider.packageName,
            cursor.getString(cursor.getColumnIndexOrThrow(SznAccountContentProvider.KEY_MASTER_TOKEN))))
        }
        // When the cursor extras lack the version key, getLong gives 0, which ranks lowest.
        RemoteAccountSet(provider.packageName, cursor.extras.getLong(SznAccountContentProvider.EXTRA_KEY_ACCOUNT_SET_VERSION), accounts)
      }
    } catch (e: Exception) {
      // A missing column throws from getColumnIndexOrThrow and discards this provider's whole set.
      Log.w(SznAccountManager.LOGTAG, "Remote accounts of ${provider.packageName}: $e")
      null
    }
  }.maxByOrNull { it.accountSetVersion }

  /**
   * Asks the other applications to sync their accounts with this one.
   */
  fun syncAccounts() {
    otherProviders().forEach { provider ->
      try {
        // Example: with REMOTE_API_VERSION n the path is version/n followed by PATH_SYNC; no
        // values are sent.
        context.contentResolver.update(
          uri(provider, "version", SznAccountManager.REMOTE_API_VERSION.toString(), SznAccountContentProvider.PATH_SYNC), null, null, null
        )
      } catch (e: Exception) {
        Log.w(SznAccountManager.LOGTAG, "Sync of ${provider.packageName}: $e")
      }
    }
  }

  /**
   * The other applications that hold [user]'s account.
   */
  suspend fun getAppsWithAccount(user: SznUser): List<RemoteAppInfo> = withContext(Dispatchers.IO) {
    otherProviders().filter { provider ->
      try {
        // Counts only when the query returns at least one row; a null cursor compares as not true
        // and so excludes the app.
        context.contentResolver.query(
          uri(provider, SznAccountContentProvider.PATH_ACCOUNT, user.userId.toString()), null, null, null, null
        )?.use { it.count > 0 } == true
      } catch (e: Exception) {
        false
      }
    }.map { RemoteAppInfo.createAppInfo(context, it.packageName) }
  }

  companion object {
    const val ACTION_ACCOUNTS = "cz.obrirel.auth.ACCOUNTS"
  }
}
