/*
 * Runs this app's account content provider beside an OtherApp provider under Robolectric, with a
 * SignInServer as the sign-in host. setUp starts the server, points the host property at it,
 * clears the process-wide managers, installs the other package and creates this app's provider.
 * The tests then query accounts through the content resolver and compare the rows, keyed by user,
 * with the master tokens the other app shared.
 */
package cz.obrirel.auth

import android.app.Application
import android.net.Uri
import cz.obrirel.auth.stub.SignInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Accounts shared between applications: this application's provider and the sync with another
 * application's provider.
 */
@RunWith(RobolectricTestRunner::class)
class SharedAccountsTest {

  private val server = SignInServer()
  private lateinit var app: Application
  private lateinit var other: OtherApp

  private val ada = SznUser("ada@tv.cz", 101)
  private val bob = SznUser("bob@tv.cz", 102)
  private val cyril = SznUser("cyril@tv.cz", 103)

  @Before
  fun setUp() {
    server.start()
    System.setProperty(SznEnvironment.HOST_PROPERTY, server.baseUrl())
    app = RuntimeEnvironment.getApplication()
    // This must run before any SznAccountManager is obtained, so that each test gets a fresh
    // manager bound to its own application.
    forgetAccountManagers()
    other = OtherApp.install(app)
    // The host's part: it starts the provider the manifest declares.
    Robolectric.buildContentProvider(SznAccountContentProvider::class.java).create(AUTHORITY)
  }

  @After
  fun tearDown() {
    System.clearProperty(SznEnvironment.HOST_PROPERTY)
    server.stop()
  }

  @Test
  fun providerServesAccountsToOtherApps() {
    other.share(System.currentTimeMillis(), ada to "master-ada", bob to "master-bob")
    val manager = SznAccountManager.getInstance(app, VersionCompatibilityCheck.currentCheck)
    // getAccounts pulls in the set the other app shares, and the query below expects exactly those
    // rows.
    runBlocking { manager.getAccounts() }

    app.contentResolver.query(uri("accounts"), null, null, null, null)!!.use { cursor ->
      assertEquals(mapOf(ada to "master-ada", bob to "master-bob"), rows(cursor))
      assertEquals(runBlocking { manager.getLocalAccounts() }.accountSetVersion,
        cursor.extras.getLong(SznAccountContentProvider.EXTRA_KEY_ACCOUNT_SET_VERSION))
    }
    // A path made of "account" and a user id narrows the result to that one user.
    app.contentResolver.query(uri("account", "102"), null, null, null, null)!!.use { cursor ->
      assertEquals(mapOf(bob to "master-bob"), rows(cursor))
    }
  }

  @Test
  fun syncCopiesOtherAppsAccountsThenMergesItsNewerSet() {
    // Version 1000 is far below the current-time version shared later, so the second set counts as
    // newer.
    other.share(1000, ada to "master-ada", bob to "master-bob")
    val manager = SznAccountManager.getInstance(app, VersionCompatibilityCheck.currentCheck)

    assertEquals(setOf(ada, bob), runBlocking { manager.getAccounts() }.toSet())

    // The other application signs ada out, renews bob and adds cyril, then asks this one to sync.
    other.share(System.currentTimeMillis() + 1000, bob to "master-bob-2", cyril to "master-cyril")
    // The sync request makes the newer set replace the first one. The dropped user disappears and
    // the renewed token takes the old token's place.
    app.contentResolver.update(uri("version", "1", "sync"), null, null, null)

    app.contentResolver.query(uri("accounts"), null, null, null, null)!!.use { cursor ->
      assertEquals(mapOf(bob to "master-bob-2", cyril to "master-cyril"), rows(cursor))
    }
  }

  /**
   * Every URI carries env=Production as a query parameter after its path segments.
   */
  private fun uri(vararg path: String): Uri =
    Uri.Builder().scheme("content").authority(AUTHORITY)
      .apply { path.forEach { appendPath(it) } }
      .appendQueryParameter("env", "Production").build()

  private fun rows(cursor: android.database.Cursor): Map<SznUser, String> {
    val rows = HashMap<SznUser, String>()
    while (cursor.moveToNext()) {
      val user = SznUser(
        cursor.getString(cursor.getColumnIndexOrThrow(SznAccountContentProvider.KEY_ACCOUNT_NAME)),
        cursor.getInt(cursor.getColumnIndexOrThrow(SznAccountContentProvider.KEY_USER_ID))
      )
      // Rows are keyed by user, so if a user appeared twice, only its last token would be kept.
      rows[user] = cursor.getString(cursor.getColumnIndexOrThrow(SznAccountContentProvider.KEY_MASTER_TOKEN))
    }
    return rows
  }

  private companion object {
    const val AUTHORITY = "cz.obrirel.tv.sznaccountprovider"
  }
}
