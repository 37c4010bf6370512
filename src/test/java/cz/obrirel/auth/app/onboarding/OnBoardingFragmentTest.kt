/*
 * Robolectric tests that drive the onboarding fragment's Compose screen through its merged
 * semantics tree. Each test empties or seeds the shared account storage, then hosts the fragment
 * in a plain FragmentActivity whose fragment-result listener appends to results. It then clicks
 * nodes found by their text and checks the login activities started, the results posted and the
 * accounts left in storage. Because setUp pauses the Choreographer and the login host points at a
 * dead port, every step is followed by settle, which advances the main looper in 20 ms slices
 * until a condition holds. node, click and showOnBoarding all build on nodes, which finds the
 * Compose root under the window and reads its semantics.
 */
package cz.obrirel.auth.app.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import cz.obrirel.auth.LoginActivityExtras
import cz.obrirel.auth.LoginActivityResultContract
import cz.obrirel.auth.SznEnvironment
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznLoginStats
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountInfo
import cz.obrirel.auth.app.SznAccountActivity
import cz.obrirel.auth.dimodule.ApplicationComponents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine

@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class OnBoardingFragmentTest {

    /**
     * The scope set here is what the first test expects to find as KEY_SCOPES in the login intent
     * the fragment starts.
     */
    private val extras = LoginActivityExtras(scopes = "r:tvprogram", stats = SznLoginStats("tvprogram_app", "onboarding"))
    /**
     * Only the listener registered in showOnBoarding fills this, in posting order; the tests
     * expect it to stay empty or to hold exactly one result.
     */
    private val results = mutableListOf<OnBoardingFragment.Result>()
    /**
     * A getter, so each use asks ApplicationComponents for the storage again, under the default
     * account manager name; setUp, addAccount and the assertions all go through it.
     */
    private val storage get() = ApplicationComponents.provideAccountStorage(
        RuntimeEnvironment.getApplication(), SznAccountManager.DEFAULT_ACCOUNT_MANAGER_NAME
    )

    @Before
    fun setUp() {
        // Frames only when the clock moves: the loading spinner would otherwise draw frames forever.
        ShadowChoreographer.setPaused(true)
        // Compose keeps the first test's Choreographer, which Robolectric replaces for each test:
        // recompose on frames of this test's Choreographer instead.
        WindowRecomposerPolicy.setFactory { view ->
            view.createLifecycleAwareWindowRecomposer(Dispatchers.Main + ChoreographerFrameClock(Choreographer.getInstance()))
        }
        // Login service calls go to a local port nobody listens on, so they fail at once.
        val port = ServerSocket(0).use { it.localPort }
        // use has already closed the socket, so the port was free a moment ago and nothing listens
        // on it; tearDown clears the property again.
        System.setProperty(SznEnvironment.HOST_PROPERTY, "http://127.0.0.1:$port")
        // The account database outlives a test; every test starts without accounts.
        storage.getAccounts().forEach { storage.removeAccount(it) }
    }

    @After
    fun tearDown() {
        // Puts back the default LifecycleAware factory, so the factory bound to this test's
        // Choreographer does not carry over into other test classes.
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)
        System.clearProperty(SznEnvironment.HOST_PROPERTY)
    }

    @Test
    fun withoutAccounts_loginButtonStartsLogin_andReturnedLoginPostsUserLoggedIn() {
        // No accounts were added, so the screen offers the Log in button.
        val activity = showOnBoarding()

        click(activity, node(activity) { it.text == "Log in" })
        // nextStartedActivityForResult consumes the recorded start, so this is the launch caused
        // by the click above.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SznAccountActivity::class.java.name, started.intent.component?.className)
        assertEquals("r:tvprogram", started.intent.getStringExtra(LoginActivityResultContract.KEY_SCOPES))

        val user = SznUser("jana@example.cz", 42)
        // Delivers the login screen's answer, matched by the same intent; the extras bundle must
        // come back unchanged inside UserLoggedIn.
        shadowOf(activity).receiveResult(
            started.intent,
            Activity.RESULT_OK,
            Intent()
                .putExtra(LoginActivityResultContract.KEY_USER, user)
                .putExtra(LoginActivityResultContract.KEY_LOGIN_EXTRAS, bundleOf("from" to "tv")),
        )
        settle { results.isNotEmpty() }

        // single fails if more than one result was posted, and the cast fails if the result is of
        // another type.
        val loggedIn = results.single() as OnBoardingFragment.Result.UserLoggedIn
        assertEquals(user, loggedIn.user)
        assertEquals("tv", loggedIn.loginExtras?.getString("from"))
    }

    @Test
    fun withAccount_selectingItPostsUserSelected() {
        // The default non-empty tokens make this a normal listed account, unlike the empty-token
        // accounts in the tests below.
        val user = addAccount(SznUser("petr@example.cz", 7))
        val activity = showOnBoarding()

        // The account's row is found by its account name text.
        click(activity, node(activity) { it.text == user.accountName })
        settle { results.isNotEmpty() }

        assertEquals(listOf(OnBoardingFragment.Result.UserSelected(user)), results)
        // Selecting the account also makes it the default account in storage.
        assertEquals(user.userId, storage.getDefaultAccount()?.userId)
    }

    @Test
    fun closeButtonPostsDismissed() {
        val activity = showOnBoarding()

        // The close control has no text, so it is the one clickable node whose text is null;
        // node's single call fails if there is more than one.
        click(activity, node(activity) { it.text == null && it.config.contains(SemanticsActions.OnClick) })
        settle { results.isNotEmpty() }

        assertEquals(listOf<OnBoardingFragment.Result>(OnBoardingFragment.Result.Dismissed), results)
    }

    @Test
    fun unauthorizedAccount_enterPasswordStartsLoginForThatAccount() {
        // Empty tokens fill both refreshToken and masterToken, which puts the account into the
        // state where the screen offers Enter password and Remove.
        val user = addAccount(SznUser("eva@example.cz", 9), tokens = "")
        val activity = showOnBoarding()

        click(activity, node(activity) { it.text == "Enter password" })
        // The start is not recorded at once after the click, so settle waits until a start for
        // result shows up.
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SznAccountActivity::class.java.name, started.intent.component?.className)
        assertEquals(user.accountName, started.intent.getStringExtra(LoginActivityResultContract.KEY_ACCOUNT_NAME))
        // Starting the login for this account posts no result of its own.
        assertEquals(emptyList<OnBoardingFragment.Result>(), results)
    }

    @Test
    fun unauthorizedAccount_removeDeletesItAndShowsLogin() {
        addAccount(SznUser("eva@example.cz", 9), tokens = "")
        val activity = showOnBoarding()

        click(activity, node(activity) { it.text == "Remove" })

        // node waits until the Log in button is there; it throws if the button never appears.
        node(activity) { it.text == "Log in" }
        assertEquals(emptyList<SznUser>(), storage.getAccounts())
        assertEquals(emptyList<OnBoardingFragment.Result>(), results)
    }

    /**
     * Writes an AccountInfo straight into storage; tokens goes into both refreshToken and
     * masterToken, and the same user is returned for use in assertions.
     */
    private fun addAccount(user: SznUser, tokens: String = "token"): SznUser {
        storage.addAccount(
            AccountInfo(
                userId = user.userId,
                accountName = user.accountName,
                scopes = "r:tvprogram",
                refreshToken = tokens,
                accessToken = "",
                createTime = System.currentTimeMillis(),
                version = SznAccountManager.VERSION,
                expirationTime = 0,
                lastDefaultTime = 0,
                userInfoData = "",
                masterToken = tokens,
            )
        )
        return user
    }

    /** Hosts the fragment in an activity as a caller would, listening for its results. */
    private fun showOnBoarding(): FragmentActivity {
        // setup runs the activity through create, start and resume before the fragment is added.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The listener is registered before the fragment is added, so no result can be posted
        // before anyone listens.
        activity.supportFragmentManager.setFragmentResultListener(REQUEST_KEY, activity) { result: OnBoardingFragment.Result ->
            results += result
        }
        // commitNow adds the fragment to the content view synchronously, before the first settle.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, OnBoardingFragment.newInstance(extras, REQUEST_KEY))
            .commitNow()
        // Waits until any node carries text, so tests begin on a composed screen rather than an
        // empty root.
        settle { nodes(activity).any { it.text != null } }
        return activity
    }

    /**
     * The Text property holds a list of annotated strings, joined with no separator; the value is
     * null for nodes with no Text, such as an icon-only button.
     */
    private val SemanticsNode.text: String?
        get() = config.getOrElseNullable(SemanticsProperties.Text) { null }?.joinToString("") { it.text }

    /**
     * Returns an empty list while no Compose root is attached, so the settle loops that call it
     * simply try again.
     */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        // Depth-first search that returns the first RootForTest in child order.
        fun find(view: View): RootForTest? = view as? RootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val root = find(activity.window.decorView) ?: return emptyList()
        // Compose measures its changed content when it draws, which never happens here.
        root.measureAndLayoutForTest()
        // With merging on, a clickable node carries the text of its children, so a button is found
        // by its own label.
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    /**
     * Waits up to settle's limit for a match; single then throws on zero or several matches, so
     * every predicate must pick out one node.
     */
    private fun node(activity: Activity, predicate: (SemanticsNode) -> Boolean): SemanticsNode {
        settle { nodes(activity).any(predicate) }
        return nodes(activity).single(predicate)
    }

    private fun click(activity: Activity, node: SemanticsNode) {
        // Calls the node's click handler directly; the assert fails if the handler reports it did
        // not handle the click, and !! throws if no action is set.
        assertTrue(node.config[SemanticsActions.OnClick].action!!.invoke())
        // settle with a true condition runs exactly one 20 ms idle slice, letting the click's
        // immediate work run.
        settle { true }
    }

    /** Runs frames and main-thread work, giving the account threads time, until [done] or 5 s. */
    private fun settle(done: () -> Boolean) {
        // Each round idles 20 ms of looper time to run due frames and posted tasks, then sleeps 20
        // ms of real time for background threads. 250 rounds of 20 ms sleep make the 5 s limit. On
        // timeout it returns without failing, and the caller's next lookup or assertion fails
        // instead.
        val looper = shadowOf(Looper.getMainLooper())
        repeat(250) {
            looper.idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Each withFrameNanos call posts one frame callback to the given Choreographer and suspends
     * until that frame runs, which with the paused Choreographer happens when the looper is idled.
     */
    private class ChoreographerFrameClock(private val choreographer: Choreographer) : MonotonicFrameClock {
        override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R =
            suspendCancellableCoroutine { continuation ->
                val callback = Choreographer.FrameCallback { continuation.resumeWith(runCatching { onFrame(it) }) }
                choreographer.postFrameCallback(callback)
                // On cancellation the callback is removed, so a cancelled wait never runs onFrame
                // later.
                continuation.invokeOnCancellation { choreographer.removeFrameCallback(callback) }
            }
    }

    private companion object {
        /**
         * The same key is passed to newInstance and to setFragmentResultListener; the two must
         * match for results to arrive.
         */
        const val REQUEST_KEY = "onBoardingRequest"
    }
}
