/*
 * Exercises the account dialogs and SznCommonAccountDialogListener under Robolectric, with two
 * users shared by an OtherApp whose master tokens the SignInServer actually issued. Each test
 * starts with cleared managers, a fresh host activity and a Recorder that turns each listener
 * callback into a string, so assertions compare ordered lists of calls. Dialog contents are read
 * from the latest dialog that is still showing, and awaitUntil pumps the main looper until
 * accounts or callbacks that arrive asynchronously appear.
 */
package cz.obrirel.auth.app.accountdialog

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cz.obrirel.auth.OtherApp
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznEnvironment
import cz.obrirel.auth.SznLoginStats
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.app.SznAccountActivity
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountDialogViewModel
import cz.obrirel.auth.awaitUntil
import cz.obrirel.auth.forgetAccountManagers
import cz.obrirel.auth.masterToken
import cz.obrirel.auth.obtainLoginActivityExtras
import cz.obrirel.auth.stub.SignInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The account dialogs and the common listener as a library caller uses them, with accounts shared
 * by another application and signed in at the stand-in [SignInServer].
 */
@RunWith(RobolectricTestRunner::class)
class AccountDialogsTest {

  private val server = SignInServer()
  private lateinit var app: Application
  private lateinit var other: OtherApp
  private lateinit var manager: SznAccountManager
  private lateinit var activity: AppCompatActivity
  private val calls = Recorder()

  private val ada = SznUser("ada@tv.cz", 201)
  private val bob = SznUser("bob@tv.cz", 202)

  @Before
  fun setUp() {
    server.start()
    System.setProperty(SznEnvironment.HOST_PROPERTY, server.baseUrl())
    app = RuntimeEnvironment.getApplication()
    forgetAccountManagers()
    other = OtherApp.install(app)
    // The version is the current time and the tokens are real ones from the server, so the manager
    // can copy these accounts and later obtain access tokens for them.
    other.share(System.currentTimeMillis(), ada to server.masterToken(ada), bob to server.masterToken(bob))
    manager = SznAccountManager.getInstance(app, VersionCompatibilityCheck.currentCheck)
    activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
  }

  @After
  fun tearDown() {
    System.clearProperty(SznEnvironment.HOST_PROPERTY)
    server.stop()
  }

  @Test
  fun accountDialogShowsAccountsAndLogOutAsksAboutTheOtherApps() {
    val events = ArrayList<SznDialogUiEvent>()
    val stats = object : ISznAccountDialogStats {
      override fun onUiEvent(event: SznDialogUiEvent) { events.add(event) }
    }
    // The default account is shown as active, and the other shared user becomes the single other
    // account.
    SznAccountDialog(activity, calls, defaultAccount = bob, stats = stats).showDialog()
    // Accounts load asynchronously, so the wait ends only once the one other-account row exists.
    awaitUntil { shownDialog()?.findViewById<ViewGroup>(R.id.otherAccounts)?.childCount == 1 }
    val dialog = shownDialog()!!
    assertEquals(bob.accountName, dialog.findViewById<View>(R.id.activeAccount)!!.accountName())
    assertEquals(ada.accountName, dialog.findViewById<ViewGroup>(R.id.otherAccounts)!!.getChildAt(0).accountName())

    dialog.findViewById<View>(R.id.logOutButton)!!.performClick()

    // The other application holds bob too: both are listed before the log out goes ahead.
    awaitUntil { shownDialog()?.findViewById<ViewGroup>(R.id.appsWithAccount)?.childCount == 2 }
    val remove = shownDialog() as AlertDialog
    // Nothing reaches the listener until the removal dialog is confirmed.
    assertEquals(listOf<String>(), calls)
    remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    awaitUntil { calls.isNotEmpty() }
    // Confirming reports exactly one log out, for the active account.
    assertEquals(listOf("logOut ${bob.accountName}"), calls)
    // The stats receive the request, the display of the apps dialog and its confirmation, in that
    // order.
    assertEquals(
      listOf(
        SznDialogUiEvent.RemoveAccountRequest,
        SznDialogUiEvent.RemoveAccountFromAppsDialogShow,
        SznDialogUiEvent.RemoveAccountFromAppsConfirmed
      ), events
    )
  }

  @Test
  fun selectionIsOfferedForSharedAccountsAndSetsTheChosenDefault() {
    // Loading the accounts first copies the shared set, which makes a selection required.
    runBlocking { manager.getAccounts() }

    manager.showAccountSelectionIfNeeded(activity, calls)
    rowOf(ada).performClick()

    // Waits until both the callback and the stored default have changed.
    awaitUntil { calls.isNotEmpty() && runBlocking { manager.getDefaultAccount() } == ada }
    assertEquals(listOf("selected ${ada.accountName}"), calls)
    // Once a default has been chosen, selection is no longer required.
    assertFalse(runBlocking { manager.isAccountSelectionRequired() })
  }

  @Test
  fun choosingTheActiveAccountAgainKeepsIt() {
    // The view model is built directly, with the second user as the active account.
    val model = AccountDialogViewModel(app, manager, bob)
    awaitUntil { !model.isLoadingAccounts.value }

    // Selecting the account that is already active leaves both the active account and the other
    // list unchanged.
    model.selectAccount(bob)

    assertEquals(bob, model.activeAccount.value?.user)
    assertEquals(listOf(ada), model.otherAccounts.value!!.map { it.user })
  }

  @Test
  fun selectDialogLogsOutWithoutAskingAboutTheOtherApps() {
    SznAccountSelectDialog(activity, calls).showDialogIfNeeded()
    val rows = rowOf(ada).parent as ViewGroup
    // Clicks the child right after the account's row, which the expected call shows is that
    // account's log out. No dialog about other apps comes before it.
    rows.getChildAt(rows.indexOfChild(rowOf(ada)) + 1).performClick()

    awaitUntil { calls.isNotEmpty() }
    assertEquals(listOf("logOut ${ada.accountName}"), calls)
  }

  @Test
  fun unauthorizedDialogAsksForPasswordAndReportsHowItClosed() {
    val revoked = SznUser("cyril@tv.cz", 203)
    // A newer version replaces the shared set with one account whose token the server never
    // issued, so that account cannot be authorized.
    other.share(System.currentTimeMillis() + 1000, revoked to "revoked-token")
    runBlocking { manager.getAccounts() }
    val closed = ArrayList<SznAccountUnauthorizedDialog.DismissSource>()
    val dialog = SznAccountUnauthorizedDialog(activity, revoked, calls, dismissCallback = { closed.add(it) })

    dialog.showDialog()
    // Waits until the dialog's texts, collected recursively, include the account name.
    awaitUntil { shownDialog()?.findViewById<View>(R.id.accountDialog)?.texts()?.contains(revoked.accountName) == true }
    shownDialog()!!.findViewById<View>(R.id.reloginButton)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // The dialog is shown again and closed through dismiss, so the second close is reported as
    // Api.
    dialog.showDialog()
    dialog.dismiss()
    shadowOf(Looper.getMainLooper()).idle()

    // Only the relogin button reaches the listener, and dismissing adds no call.
    assertEquals(listOf("enterPassword ${revoked.accountName}"), calls)
    assertEquals(
      listOf(SznAccountUnauthorizedDialog.DismissSource.ReloginButton, SznAccountUnauthorizedDialog.DismissSource.Api),
      closed
    )
  }

  @Test
  fun commonListenerStartsLoginsPrefilledWithTheAccount() {
    val listener = SznCommonAccountDialogListener(activity, SCOPE, SznLoginStats("tvprogram_app", "dialog"))

    // Each start is read right after its call, because nextStartedActivityForResult removes the
    // start it returns.
    listener.onAddNewAccount()
    val add = shadowOf(activity).nextStartedActivityForResult.intent
    listener.onEnterPassword(ada)
    val password = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(SznAccountActivity::class.java.name, add.component!!.className)
    assertEquals(SCOPE, add.obtainLoginActivityExtras().scopes)
    // A new account starts with an empty name, while entering the password prefills the account's
    // name.
    assertEquals("", add.obtainLoginActivityExtras().accountName)
    assertEquals(ada.accountName, password.obtainLoginActivityExtras().accountName)
  }

  @Test
  fun commonListenerOpensProfileAndLogsOut() {
    runBlocking { manager.getAccounts() }
    val listener = SznCommonAccountDialogListener(activity, SCOPE, SznLoginStats("tvprogram_app", "dialog"))

    listener.onShowProfile(ada)
    var opened: Intent? = null
    // The profile opens asynchronously, and assigning inside the condition keeps the intent once
    // it has been seen.
    awaitUntil { opened = shadowOf(activity).nextStartedActivity; opened != null }
    assertEquals(Intent.ACTION_VIEW, opened!!.action)
    // The profile URL is the host base URL followed by /profile/ and the user id.
    assertEquals("${server.baseUrl()}/profile/${ada.userId}", opened!!.dataString)

    listener.onAccountLogOut(ada)
    // Log out has finished once the user can no longer be found by id.
    awaitUntil { runBlocking { manager.findAccountByUserId(ada.userId) } == null }
    // The other applications are asked to sync with the smaller set.
    awaitUntil { other.syncRequests == 1 }
  }

  @Test
  fun commonListenerLogsInAgainWhenTheProfileIsRefused() {
    runBlocking { manager.getAccounts() }
    val listener = SznCommonAccountDialogListener(activity, SCOPE, SznLoginStats("tvprogram_app", "dialog"))
    // Access tokens that are refused at once.
    server.setAccessTokenLifetime(0)

    listener.onShowProfile(ada)

    var login: Intent? = null
    // With refused tokens the profile cannot open, so the listener starts a login for result
    // instead.
    awaitUntil { login = shadowOf(activity).nextStartedActivityForResult?.intent; login != null }
    val extras = login!!.obtainLoginActivityExtras()
    assertEquals(ada.accountName, extras.accountName)
    // The login is prefilled with the user's name and includes the rus-login scope among its
    // comma-separated scopes.
    assertTrue(extras.scopes.split(",").contains("rus-login"))
  }

  /** The select dialog's row of [user], once the dialog lists both accounts. */
  private fun rowOf(user: SznUser): View {
    // Two accounts give four children, since each account's row is followed by its log-out child.
    awaitUntil { shownDialog()?.findViewById<ViewGroup>(R.id.accounts)?.childCount == 4 }
    val rows = shownDialog()!!.findViewById<ViewGroup>(R.id.accounts)!!
    // Takes the first child whose accountName text matches. Children without that view give null
    // and are skipped.
    return (0 until rows.childCount).map { rows.getChildAt(it) }
      .first { it.findViewById<TextView>(R.id.accountName)?.text?.toString() == user.accountName }
  }

  /**
   * Only a dialog that is still showing counts, so a latest dialog that has been dismissed gives
   * null.
   */
  private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

  private fun View.accountName() = findViewById<TextView>(R.id.accountName)!!.text.toString()

  /**
   * Collects the texts depth-first, so nested layouts are searched as one list.
   */
  private fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
  }

  /**
   * Extending ArrayList lets the recorder be compared directly with a plain list of strings.
   */
  private class Recorder : ArrayList<String>(), ISznAccountDialogListener {
    override fun onAddNewAccount() { add("addAccount") }
    override fun onAccountLogOut(user: SznUser) { add("logOut ${user.accountName}") }
    override fun onAccountSelected(user: SznUser) { add("selected ${user.accountName}") }
    override fun onShowProfile(user: SznUser) { add("profile ${user.accountName}") }
    override fun onAction(user: SznUser, action: IAccountDialogAction) { add("action ${action.label}") }
    override fun onEnterPassword(user: SznUser) { add("enterPassword ${user.accountName}") }
    override fun onCancel() { add("cancel") }
  }

  private companion object {
    const val SCOPE = "r:tvprogram"
  }
}
