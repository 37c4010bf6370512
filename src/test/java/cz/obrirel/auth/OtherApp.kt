package cz.obrirel.auth

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountInfo
import cz.obrirel.auth.dimodule.ApplicationComponents
import cz.obrirel.auth.remoteaccounts.RemoteAccountProvider
import cz.obrirel.auth.stub.SignInServer
import cz.obrirel.tv.utils.AuthProxy
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Another application on the device that shares its accounts, as the host would have it: a
 * package whose provider answers the account queries the way [SznAccountContentProvider] does.
 */
class OtherApp : ContentProvider() {
  private val accounts = ArrayList<AccountInfo>()
  private var accountSetVersion = 0L
  @Volatile var syncRequests = 0

  /** The other application's account set changes to [shared] (user to its master token). */
  fun share(version: Long, vararg shared: Pair<SznUser, String>) {
    accounts.clear()
    shared.forEach { (user, token) ->
      accounts.add(AccountInfo(user.userId, user.accountName, "", "", "", 0, 2, 0, 0, "", token))
    }
    accountSetVersion = version
  }

  override fun onCreate() = true

  override fun query(
    uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
  ): Cursor {
    val userId = if (uri.pathSegments.first() == SznAccountContentProvider.PATH_ACCOUNT) uri.lastPathSegment!!.toInt() else null
    val cursor = AccountCursor(SznAccountContentProvider.CURSOR_USER)
    accounts.filter { userId == null || it.userId == userId }.forEach { it.asCursor(cursor) }
    cursor.extras.putLong(SznAccountContentProvider.EXTRA_KEY_ACCOUNT_SET_VERSION, accountSetVersion)
    return cursor
  }

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
    syncRequests++
    return 0
  }

  override fun getType(uri: Uri): String? = null
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null
  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

  companion object {
    const val PACKAGE = "cz.obrirel.other"
    const val LABEL = "Other app"

    fun install(app: Application): OtherApp {
      val pm = shadowOf(app.packageManager)
      val appInfo = ApplicationInfo().apply {
        packageName = PACKAGE
        nonLocalizedLabel = LABEL
      }
      pm.installPackage(PackageInfo().apply {
        packageName = PACKAGE
        applicationInfo = appInfo
      })
      val info = ProviderInfo().apply {
        authority = "$PACKAGE.sznaccountprovider"
        name = SznAccountContentProvider::class.java.name
        packageName = PACKAGE
        applicationInfo = appInfo
      }
      pm.addOrUpdateProvider(info)
      pm.addIntentFilterForProvider(ComponentName(PACKAGE, info.name), IntentFilter(RemoteAccountProvider.ACTION_ACCOUNTS))
      return Robolectric.buildContentProvider(OtherApp::class.java).create(info).get()
    }
  }
}

/** A master token the stand-in server issued to the other application for [user]. */
fun SignInServer.masterToken(user: SznUser): String {
  val body = FormBody.Builder()
    .add("grant_type", "authorization_code")
    .add("code", issueCode(user.accountName, user.userId))
    .add("client_id", OtherApp.PACKAGE)
    .add("redirect_uri", OtherApp.PACKAGE)
    .build()
  val request = Request.Builder().url(baseUrl() + SignInServer.OAUTH_PATH + "token").post(body).build()
  return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getString("refresh_token") }
}

/**
 * The account managers, their databases and the app's AuthProxy live as long as the process; each
 * test starts with new ones, bound to its own application.
 */
fun forgetAccountManagers() {
  SznAccountManager::class.java.getDeclaredField("sInstances").apply { isAccessible = true }
    .let { (it.get(null) as MutableMap<*, *>).clear() }
  ApplicationComponents::class.java.getDeclaredField("databases").apply { isAccessible = true }
    .let { (it.get(ApplicationComponents) as MutableMap<*, *>).clear() }
  AuthProxy::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until [done], while OkHttp and the storage work on their threads. */
fun awaitUntil(done: () -> Boolean) {
  val end = System.currentTimeMillis() + 20_000
  while (true) {
    shadowOf(Looper.getMainLooper()).idle()
    if (done()) return
    if (System.currentTimeMillis() > end) fail("Timed out")
    Thread.sleep(10)
  }
}
