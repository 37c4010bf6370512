/*
 * Drives SznAccountManager the way the tv app does, against a SignInServer that issues codes and
 * tokens. A login opens SznAccountActivity from a host activity and waits for its web view to load
 * the authorization URL. It then hands a redirect, carrying a code and the state from that URL,
 * straight to the web view client, and reads the result back through SznLoginResultHelper into an
 * Outcome. The tests check the stored accounts, token refresh, the authorizing HTTP client and
 * account removal, and awaitUntil pumps the main looper while network and storage threads finish.
 */
package cz.obrirel.auth

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sun.net.httpserver.HttpServer
import cz.obrirel.auth.app.SznAccountActivity
import cz.obrirel.auth.app.login.viewmodel.LoginViewModel
import cz.obrirel.auth.stub.SignInServer
import cz.obrirel.auth.token.ITokenProvider
import cz.obrirel.auth.token.Token
import cz.obrirel.auth.token.oauth.Code
import cz.obrirel.tv.utils.AuthProxy
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The account library as the tv app uses it, signing in against the stand-in [SignInServer].
 */
@RunWith(RobolectricTestRunner::class)
class SznAccountManagerTest {

  private val server = SignInServer()
  private lateinit var app: Application
  private lateinit var manager: SznAccountManager

  @Before
  fun setUp() {
    server.start()
    System.setProperty(SznEnvironment.HOST_PROPERTY, server.baseUrl())
    app = RuntimeEnvironment.getApplication()
    manager = SznAccountManager.getInstance(app, VersionCompatibilityCheck.currentCheck)
  }

  @After
  fun tearDown() {
    System.clearProperty(SznEnvironment.HOST_PROPERTY)
    server.stop()
  }

  @Test
  fun loginSignsUserInAndReturnsIt() {
    val (activity, url) = openLogin("jan+tv@tv.cz")
    // The authorization URL must point at the server's OAuth auth path. The plus sign in the
    // prefilled name must survive URL encoding and come back unchanged from getQueryParameter.
    assertTrue(url, url.startsWith(server.baseUrl() + SignInServer.OAUTH_PATH + "auth"))
    assertEquals("jan+tv@tv.cz", Uri.parse(url).getQueryParameter("username"))

    val code = server.issueCode("jan+tv@tv.cz", 42)
    // The redirect echoes the state taken from the authorization URL. The wrong-state test shows
    // that a changed state ends in an error.
    redirect(activity, code, Uri.parse(url).getQueryParameter("state")!!)
    awaitFinish(activity)

    val user = SznUser("jan+tv@tv.cz", 42)
    // The outcome's error is used as the assertion message, so a failed login shows why it failed.
    assertEquals(outcome(activity).error, Activity.RESULT_OK, shadowOf(activity).resultCode)
    assertTrue(runBlocking { manager.getAccounts() }.contains(user))
    assertEquals(user, outcome(activity).user)
    // Whoever reads the device log could exchange the code.
    assertFalse(ShadowLog.getLogs().any { it.msg.contains(code) })
  }

  @Test
  fun tokenRequestCancelledByANewerCodeReportsNoError() {
    val started = CountDownLatch(1)
    val cancelled = CountDownLatch(1)
    // Delegates every call to the real token provider except obtainToken. That method signals that
    // it has started, then suspends until it is cancelled, and counts down cancelled in its
    // finally block.
    val pending = object : ITokenProvider by manager.tokenProvider {
      override suspend fun obtainToken(code: String, clientId: String, redirectUri: String): Token =
        try { started.countDown(); awaitCancellation() } finally { cancelled.countDown() }
    }
    val model = LoginViewModel(LoginActivityExtras(SCOPE, SznLoginStats("tvprogram_app", "toolbar")),
      manager.authorizationInfo, pending, "instance")

    model.loadTokenForCode(Code("first", model.state))
    // The first request must be running on the IO thread, or cancelling it would skip its body.
    assertTrue(started.await(5, TimeUnit.SECONDS))
    // A second code must cancel the first request. The finally block above counts down only once
    // that coroutine is cancelled.
    model.loadTokenForCode(Code("second", model.state))
    assertTrue(cancelled.await(5, TimeUnit.SECONDS))
    // The sleep and the looper pass give any error posted by the cancelled request time to reach
    // the main thread before error is read.
    Thread.sleep(200)
    shadowOf(Looper.getMainLooper()).idle()

    // A cancellation caused by a newer code must leave error null.
    assertNull(model.error.value)
  }

  @Test
  fun wrongStateOrRefusedCodeEndsWithError() {
    // Runs once with a tampered state and once with a code the server never issued, and both
    // rounds must end the same way.
    for (wrongState in listOf(true, false)) {
      val (activity, url) = openLogin()
      val state = Uri.parse(url).getQueryParameter("state")!!
      // The dialog from the previous round is remembered so that the wait below ignores it.
      val previous = ShadowDialog.getLatestDialog()
      // Appending one character breaks the state while the code itself stays valid.
      if (wrongState) redirect(activity, server.issueCode("eva@tv.cz", 7), state + "x")
      else redirect(activity, "code-never-issued", state)

      // The error dialog offers retry; cancel ends the login.
      awaitUntil { ShadowDialog.getLatestDialog().let { it != previous && it?.isShowing == true } }
      (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
      awaitFinish(activity)

      assertEquals(SznAccountActivity.RESULT_ERROR, shadowOf(activity).resultCode)
      val outcome = outcome(activity)
      assertNull(outcome.user)
      assertTrue(outcome.error!!.isNotEmpty())
      // Neither round may store the account, even the one whose code was valid.
      assertFalse(runBlocking { manager.getAccounts() }.contains(SznUser("eva@tv.cz", 7)))
    }
  }

  @Test
  fun expiredAccessTokenIsRefreshed() {
    // A lifetime of zero makes the login's access token expire at once. The lifetime is restored
    // before the refresh so that the new token is valid.
    server.setAccessTokenLifetime(0)
    val user = loginUser("ota@tv.cz", 11)
    server.setAccessTokenLifetime(3600)
    val expired = runBlocking { manager.peekAuthToken(user) }

    val token = runBlocking { manager.obtainAccessToken(user, SCOPE) }

    assertNotEquals(expired, token)
    assertEquals(token, runBlocking { manager.peekAuthToken(user) })
    // Scopes come back as a comma-separated list, and the refreshed token must include the
    // requested scope.
    assertTrue(runBlocking { manager.getAccessTokenScopes(token) }.split(",").contains(SCOPE))
  }

  @Test
  fun authorizedClientSendsTokenAndRetriesOnceAfter401() {
    val user = loginUser("petr@tv.cz", 21)
    val seen = CopyOnWriteArrayList<String>()
    val api = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    api.createContext("/") { ex ->
      seen.add(ex.requestHeaders.getFirst("Authorization") ?: "")
      // The first request to any path is refused, which forces a refresh and a retry. The /refused
      // path is refused every time.
      val refused = ex.requestURI.path == "/refused" || seen.size == 1
      // The answer has a body, as a server's refusal has: OkHttp retries only once it is closed.
      val body = "{\"status\":${if (refused) 401 else 200}}".toByteArray()
      ex.sendResponseHeaders(if (refused) 401 else 200, body.size.toLong())
      ex.responseBody.use { it.write(body) }
    }
    api.start()
    try {
      val client = manager.authorizeHttpClient(OkHttpClient(), user, SCOPE, SznAuthMethod.Bearer)
      val base = "http://127.0.0.1:${api.address.port}"
      val first = runBlocking { manager.peekAuthToken(user) }

      client.newCall(Request.Builder().url("$base/schedule").build()).execute().use { assertEquals(200, it.code) }

      val second = runBlocking { manager.peekAuthToken(user) }
      assertNotEquals(first, second)
      // Both tries reach the server, the first with the old token and the retry with the refreshed
      // one.
      assertEquals(listOf("Bearer $first", "Bearer $second"), seen)

      // Refused again after the retry: no third try.
      seen.clear()
      try {
        // The test expects a second 401 to make execute throw IOException rather than return the
        // response.
        client.newCall(Request.Builder().url("$base/refused").build()).execute()
        fail("401 after the retry must fail")
      } catch (expected: IOException) {
      }
      // Exactly two requests arrive: the original and one retry.
      assertEquals(2, seen.size)
    } finally {
      api.stop(0)
    }
  }

  @Test
  fun removeAccountRemovesUser() {
    val user = loginUser("iva@tv.cz", 31)

    // Removal goes through the app's AuthProxy, and blockingAwait waits until the returned
    // Completable finishes.
    AuthProxy.getInstance(app).removeAccount(user).blockingAwait()

    assertFalse(AuthProxy.getInstance(app).getAccounts().contains(user))
    // The removed user's stored token must be gone as well.
    assertNull(runBlocking { manager.peekAuthToken(user) })
  }

  // --- the login as the tv app runs it (HelperLibAuth.login) ---

  private fun openLogin(accountName: String = ""): Pair<SznAccountActivity, String> {
    // A bare AppCompatActivity acts as the tv app screen that starts the login.
    val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    manager.login(
      host, LoginActivityExtras(SCOPE, SznLoginStats("tvprogram_app", "toolbar"), "accountDatabase",
        accountName, "", "", null, SznAccountActivity.ThemeMode.Light, "")
    )
    // login only records a start for result under Robolectric. Its intent is used here to build
    // and set up SznAccountActivity.
    val started = shadowOf(host).nextStartedActivityForResult
    val activity = Robolectric.buildActivity(SznAccountActivity::class.java, started.intent).setup().get()
    val webView = activity.findViewById<WebView>(R.id.webView)
    // The web view loads its URL asynchronously, so this waits until some URL has been loaded.
    awaitUntil { shadowOf(webView).lastLoadedUrl != null }
    return activity to shadowOf(webView).lastLoadedUrl
  }

  /** The browser's part: the login form redirects with the code and the state it was given. */
  private fun redirect(activity: SznAccountActivity, code: String, state: String) {
    val webView = activity.findViewById<WebView>(R.id.webView)
    // The URL is built on the redirect URI from the manager's authorization info, with code and
    // state as query parameters, and is passed to shouldOverrideUrlLoading as a navigation would
    // be.
    val url = "${manager.authorizationInfo.sznOauthRedirect}?code=$code&state=$state"
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
  }

  /**
   * Signs in with a code issued by the server and the state of the shown login URL, then returns
   * the user the result reports.
   */
  private fun loginUser(accountName: String, userId: Int): SznUser {
    val (activity, url) = openLogin()
    redirect(activity, server.issueCode(accountName, userId), Uri.parse(url).getQueryParameter("state")!!)
    awaitFinish(activity)
    return outcome(activity).user!!
  }

  /**
   * Decodes the activity's result code and intent through SznLoginResultHelper, as the caller
   * would, into a new Outcome.
   */
  private fun outcome(activity: Activity): Outcome = Outcome().also {
    SznLoginResultHelper.handleResult(
      SznAccountActivity.REQUEST_CREATE_ACCOUNT, shadowOf(activity).resultCode, shadowOf(activity).resultIntent, it
    )
  }

  private fun awaitFinish(activity: Activity) = awaitUntil { activity.isFinishing }

  /** Runs the main looper until [done], while OkHttp and the storage work on their threads. */
  private fun awaitUntil(done: () -> Boolean) {
    // Gives up after 10 seconds and sleeps 10 ms between looper passes so that background threads
    // can progress.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
      shadowOf(Looper.getMainLooper()).idle()
      if (done()) return
      if (System.currentTimeMillis() > end) fail("Timed out")
      Thread.sleep(10)
    }
  }

  /**
   * Records what the listener receives. A cancel is stored as the error "cancelled", so a non-null
   * error marks both failure and cancel.
   */
  private class Outcome : SznAccountListener {
    var user: SznUser? = null
    var error: String? = null

    override fun onUserLoggedIn(user: SznUser, extras: Bundle) {
      this.user = user
    }

    override fun onLoginError(errorMessage: String, extras: Bundle) {
      error = errorMessage
    }

    override fun onCancel() {
      error = "cancelled"
    }
  }

  private companion object {
    const val SCOPE = "r:tvprogram"
  }
}
