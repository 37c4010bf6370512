package cz.obrirel.tv;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cz.obrirel.auth.OtherAppKt;
import cz.obrirel.auth.SznAccountManager;
import cz.obrirel.auth.SznEnvironment;
import cz.obrirel.auth.app.SznAccountActivity;
import cz.obrirel.auth.stub.SignInServer;
import cz.obrirel.tv.stub.TvApiServer;
import cz.obrirel.tv.utils.AuthProxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * The host's part for the start and the tests: runs the paused main looper while the stand-in
 * server answers on OkHttp's threads, starts the activities the app asks for, reads the screen.
 */
public final class Host {

    private Host() {
    }

    /**
     * The stand-in TV API (and, when asked for, the sign-in server) of one test: started before it
     * with the app pointed at them and its root and accounts forgotten, stopped after it.
     */
    public static final class Servers extends ExternalResource {
        public TvApiServer tv;
        public final SignInServer signIn;

        public Servers(boolean withSignIn) {
            signIn = withSignIn ? new SignInServer() : null;
        }

        @Override
        protected void before() throws Throwable {
            OtherAppKt.forgetAccountManagers();
            if (signIn != null) {
                signIn.start();
                System.setProperty(SznEnvironment.HOST_PROPERTY, signIn.baseUrl());
            }
            tv = TvApiServer.start();
            System.setProperty("tv.api.host", tv.url());
            ApplicationTV.root = null;
        }

        @Override
        protected void after() {
            tv.stop();
            System.clearProperty("tv.api.host");
            if (signIn != null) {
                signIn.stop();
                System.clearProperty(SznEnvironment.HOST_PROPERTY);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity the app started, waiting for it a while; null when none came. */
    public static Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        return build(intent).get();
    }

    /** Starts the activity of the intent (set up to resumed) and hands back its controller. */
    public static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Picks the entry (its string resource) from the schedule's overflow menu, as a user does. */
    public static void overflow(Activity schedule, int entry) {
        shadowOf(schedule).clickMenuItem(R.id.menu_action_dots);
        final ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemIdAtPosition(i) == entry) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, entry);
                return;
            }
        throw new AssertionError("no such entry in the overflow menu");
    }

    /**
     * Signs the user in as the app does: the schedule's overflow login opens the account library's
     * login page; the test plays the browser's part (the stand-in sign-in server's code and the
     * page's state back to the redirect); the page's result goes back to the schedule, which opens
     * the schedule again for the signed-in user. Hands back that schedule.
     */
    public static ActivityController<? extends Activity> signIn(Activity schedule, SignInServer server, String account, int userId) throws Exception {
        overflow(schedule, R.string.menu_login);
        signIn(schedule, nextStarted(), server, account, userId);
        return build(nextStarted());
    }

    /**
     * On the login page the caller opened (the intent), the user signs in; the caller is paused
     * while the page is in front and gets the page's result before it resumes.
     */
    public static void signIn(Activity caller, Intent login, SignInServer server, String account, int userId) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        final Activity page = Robolectric.buildActivity(SznAccountActivity.class, login).setup().get();
        final WebView web = page.findViewById(R.id.webView);
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        final String state = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("state");
        final String redirect = SznAccountManager.Companion.getInstance(RuntimeEnvironment.getApplication(), AuthProxy.getCompatibilityCheck())
                .getAuthorizationInfo().getSznOauthRedirect();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "?code=" + server.issueCode(account, userId) + "&state=" + state);
        idleUntil(page::isFinishing);
        shadowOf(caller).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The stand-in's programme on the channel at the time (epoch seconds). */
    public static JSONObject playing(TvApiServer tv, long channel, long at) throws IOException, JSONException {
        try (InputStream in = new URL(tv.url() + "/channels/" + channel + "/schedule?timestamp_from=" + at + "&timestamp_to=" + (at + 1)).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("_embedded").getJSONArray("tv:programme").getJSONObject(0);
        }
    }

    /** The image loaders alive in this JVM: each Picasso runs one dispatcher thread. */
    public static long imageLoaders() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }
}
