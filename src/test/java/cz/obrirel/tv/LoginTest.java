/*
 * Tests that drive signing in and out through real activities under Robolectric, with a
 * Host.Servers rule providing a sign-in server and a TV API server whose fields (profiles, tokens,
 * lastUser) each test primes or reads. Robolectric does not launch the activities an activity
 * starts, so every test pops the next started intent with Host.nextStarted and starts it itself
 * with Host.start, following the app screen by screen. The overflow menu is read through items,
 * and screen text is read through Host.texts inside Host.idleUntil, because loads finish
 * asynchronously on the main looper.
 */
package cz.obrirel.tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cz.evrato.parser.LinkParser;
import cz.obrirel.auth.OtherApp;
import cz.obrirel.auth.OtherAppKt;
import cz.obrirel.auth.SznUser;
import cz.obrirel.auth.app.SznAccountActivity;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.activity.ActivityMain;
import cz.obrirel.tv.schedule.ActSchedule;
import cz.obrirel.tv.schedule.grid.ActGrid;
import cz.obrirel.tv.utils.HelperLibAuth;
import cz.obrirel.tv.utils.HelperSharedPref;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in and out from the tv app, against the stand-in sign-in and TV API
 * servers; the test plays the browser's part in the login WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit applies this rule around each test, so each test gets fresh servers; this class passes
     * true, while the other two test classes pass false.
     */
    @Rule
    public final Host.Servers servers = new Host.Servers(true);

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the TV server holds the sign-in server's base URL before any
        // activity is built.
        servers.tv.signIn = servers.signIn.baseUrl();
    }

    @Test
    public void loginFromTheMenuReturnsToTheUsersScheduleSignedIn() throws Exception {
        // The profile is keyed by the same account number (42) that Host.signIn is given below, so
        // it only applies once that account is signed in.
        servers.tv.profiles.put("42", new JSONObject().put("default_page", "row").put("subscribed_channels", new JSONArray(List.of(4, 5))));
        // Host.signIn returns a holder whose get() is the screen reached after the login; the cast
        // to ActSchedule holds because ActGrid is asserted to be the class.
        final ActSchedule signedIn = (ActSchedule) Host.signIn(schedule(), servers.signIn, "jan@tv.cz", 42).get();

        // the user's layout (row: the grid) and channels, as the stand-in gives them for this account
        assertEquals(ActGrid.class, signedIn.getClass());
        // R.string.logout_app only appears in the overflow menu while signed in; the other tests
        // check for R.string.menu_login when signed out.
        assertTrue(HelperLibAuth.isAuth(signedIn));
        assertTrue(items(signedIn).contains((long) R.string.logout_app));
        // These are the names of what plays right now on the two subscribed channels; both must
        // appear, which shows that the profile's channels were used.
        final List<String> playing = List.of(playingNow(4).getString("name"), playingNow(5).getString("name"));
        assertTrue(playing + " on screen", Host.idleUntil(() -> Host.texts(signedIn.getWindow().getDecorView()).containsAll(playing)));
        // Nothing further was queued, so the login returned to this schedule instead of opening
        // another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void loginFromTheStarOrMyShowsCarriesOnWithIt() throws Exception {
        // The time is in epoch seconds, one day ahead (now / 1000 + 86400), so the programme on
        // channel 1 is still in the future and can be starred.
        final JSONObject programme = Host.playing(servers.tv, 1, System.currentTimeMillis() / 1000 + 24 * 3600);
        final Activity detail = Host.start(ActToolbarFrag.getFragDetail(RuntimeEnvironment.getApplication(), LinkParser.getSelf(programme)));
        final String name = programme.getString("name");
        Host.idleUntil(() -> Host.texts(detail.getWindow().getDecorView()).contains(name));
        // Tapping the star while signed out starts the login; the next line hands that started
        // intent to Host.signIn.
        shadowOf(detail).clickMenuItem(R.id.action_subscribe);

        Host.signIn(detail, Host.nextStarted(), servers.signIn, "jan@tv.cz", 42);

        // After the login, the subscription carries on by itself and ends in a dialog with the
        // favourite_show text, without any second tap.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(detail.getString(R.string.favourite_show)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // signed out again, my shows asks for the login first, then opens
        HelperLibAuth.logout(detail).subscribe();
        // Logout completes asynchronously, so the test waits for the "SznUser701Plus" preferences
        // to empty before opening my shows as a signed-out user.
        Host.idleUntil(() -> HelperSharedPref.isEmpty(detail, "SznUser701Plus"));
        final Activity myShows = Host.start(ActToolbarFrag.getFragMyShows(detail));
        Host.signIn(myShows, Host.nextStarted(), servers.signIn, "jan@tv.cz", 42);
        final Intent next = Host.nextStarted();
        // Bundle has no value equality, so the extras are compared through their string forms;
        // this shows that the login led back to my shows with the same arguments.
        assertEquals(ActToolbarFrag.getFragMyShows(detail).getExtras().toString(), next.getExtras().toString());
    }

    @Test
    public void loginAskedByTheCallerThenCancelledOrFailedLeavesTheAppSignedOut() throws Exception {
        // The LOGIN_USER_NAME extra asks the app to open the login for that account once it
        // reaches the schedule.
        Robolectric.buildActivity(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra(ActivityMain.LOGIN_USER_NAME, "jan@tv.cz")).setup();
        final ActSchedule schedule = (ActSchedule) Host.start(Host.nextStarted());
        // The schedule starts the login after a short delay, so the looper is advanced by 250 ms
        // before the started intent is taken.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        final Intent started = Host.nextStarted();

        // the login form has the account name filled in; the user goes back
        final SznAccountActivity login = Robolectric.buildActivity(SznAccountActivity.class, started).setup().get();
        final WebView webView = login.findViewById(cz.obrirel.auth.R.id.webView);
        Host.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The account name passed at start reaches the login form as its username query parameter.
        assertEquals("jan@tv.cz", Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("username"));
        login.onBackPressed();
        // Robolectric does not route results back automatically, so the back press's result is
        // delivered by hand; a RESULT_ERROR with an errorMessage is then delivered as a second
        // case.
        shadowOf(schedule).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(schedule).receiveResult(started, SznAccountActivity.RESULT_ERROR, new Intent().putExtra("errorMessage", "refused"));

        // The condition never holds, so this idles for as long as idleUntil allows and lets any
        // reaction to the two results run before the checks; its return value is ignored.
        Host.idleUntil(() -> false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(HelperLibAuth.isAuth(schedule));
        assertTrue(items(schedule).contains((long) R.string.menu_login));
    }

    @Test
    public void logoutSignsOutClearsPreferencesAndDeregistersPush() throws Exception {
        final ActSchedule signedIn = (ActSchedule) Host.signIn(schedule(), servers.signIn, "jan@tv.cz", 42).get();
        // The device id is what the TV server's tokens are keyed by, so the push registration
        // stored next belongs to this device.
        Settings.Secure.putString(signedIn.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        servers.tv.tokens.put("device-1", new JSONObject().put("token", "token-1"));

        Host.overflow(signedIn, R.string.logout_app);

        // Logout restarts the app from ActivityMain rather than staying on the current screen.
        final Intent restart = Host.nextStarted();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        assertFalse(HelperLibAuth.isAuth(signedIn));
        assertTrue(HelperSharedPref.isEmpty(signedIn, "SznUser701Plus"));
        // Deregistration is asynchronous; the token entry for "device-1" must disappear from the
        // server.
        assertTrue(Host.idleUntil(() -> !servers.tv.tokens.containsKey("device-1")));
        Host.start(restart);
        // Following the restart to its schedule shows that the signed-out state persists across
        // screens.
        assertTrue(items((ActSchedule) Host.start(Host.nextStarted())).contains((long) R.string.menu_login));
    }

    @Test
    public void anAccountSharedByAnotherAppSignsTheAppInOnce() throws Exception {
        final SznUser ada = new SznUser("ada@tv.cz", 101);
        // Another app is installed that shares this account together with a master token issued by
        // the sign-in server, timestamped now.
        OtherApp.Companion.install(RuntimeEnvironment.getApplication())
                .share(System.currentTimeMillis(), new Pair<>(ada, OtherAppKt.masterToken(servers.signIn, ada)));

        // The first schedule picks up the shared account and starts a new, signed-in schedule,
        // which the next line opens; the first one is not used again.
        schedule();
        final ActSchedule signedIn = (ActSchedule) Host.start(Host.nextStarted());
        assertTrue(items(signedIn).contains((long) R.string.logout_app));
        assertEquals(ada, HelperLibAuth.fromSP(signedIn).getUser());
        // The TV server records the account behind the latest request, so "101" shows that API
        // calls now carry the shared account.
        assertTrue(Host.idleUntil(() -> "101".equals(servers.tv.lastUser)));

        Host.overflow(signedIn, R.string.logout_app);
        Host.start(Host.nextStarted());
        // After logout the shared account is not picked up again, so the restarted app stays
        // signed out.
        assertTrue(items((ActSchedule) Host.start(Host.nextStarted())).contains((long) R.string.menu_login));
    }

    // --- the user's and the browser's part ---

    private ActSchedule schedule() throws Exception {
        Robolectric.buildActivity(ActivityMain.class).setup();
        return (ActSchedule) Host.start(Host.nextStarted());
    }

    /** The ids (string resources) of the overflow menu's items. */
    private List<Long> items(ActSchedule schedule) {
        // Clicking the dots action opens the overflow popup; Robolectric keeps it as the
        // application's latest popup window.
        shadowOf(schedule).clickMenuItem(R.id.menu_action_dots);
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final List<Long> ids = new ArrayList<>();
        // Each item id is the string resource of that item, which is why callers compare against
        // (long) R.string values.
        for (int i = 0; i < ((ListView) popup.getContentView()).getCount(); i++) ids.add(((ListView) popup.getContentView()).getItemIdAtPosition(i));
        // Dismissed so that the popup does not stay open over the screen for later clicks.
        popup.dismiss();
        return ids;
    }

    /**
     * Passes the current time in epoch seconds, so this is what plays on the channel now.
     */
    private JSONObject playingNow(long channel) throws Exception {
        return Host.playing(servers.tv, channel, System.currentTimeMillis() / 1000);
    }
}
