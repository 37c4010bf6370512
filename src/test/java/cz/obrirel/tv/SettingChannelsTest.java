/*
 * Drives the channel settings screen under Robolectric the way a user would. Each test starts the
 * schedule, opens the settings from its overflow menu, and acts on the two channel rows with
 * clicks, a search query or touch drags. It then checks the labels the rows show and, after back,
 * the schedule's channel tabs. The helpers at the bottom turn those actions into view calls and
 * read labels by walking the view tree. Each read idles the main looper first, so that posted
 * updates land before the check.
 */
package cz.obrirel.tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import cz.obrirel.tv.activity.ActivityMain;
import cz.obrirel.tv.setting.SettingChannelsAct;
import cz.obrirel.tv.utils.HelperSharedPref;
import cz.obrirel.tv.widget.ViewSwap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The channel settings screen as a user reaches it: from the schedule's overflow menu, against the
 * stand-in TV API (and the stand-in sign-in server when signed in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h860dp")
public class SettingChannelsTest {

    /**
     * This is the selected row of a fresh test, and the reset test expects to get it back. Order
     * counts, since assertEquals on lists compares position by position.
     */
    private static final List<String> DEFAULTS = List.of("Jednička", "Dvojka", "Trojka");

    @Rule
    public final Host.Servers servers = new Host.Servers(true);

    @Test
    public void choosingRemovingAndReorderingThenBackShowsTheNewChannelsInTheSchedule() throws Exception {
        final ActivityController<? extends Activity> schedule = startSchedule();
        final ActivityController<? extends Activity> page = openSettings(schedule);
        final SettingChannelsAct settings = (SettingChannelsAct) page.get();
        // The later expectations in this test are built on this starting order.
        assertEquals(DEFAULTS, selected(settings));

        // The query is in capitals and has no accent, so the expectation below holds only if the
        // filter ignores both.
        search(settings, "ZPRAVY");
        assertEquals(List.of("Zprávy 24"), offered(settings));
        // The click adds the channel after Trojka, giving four. Then the item at position 1
        // (Dvojka) is swiped 1.5 item heights down with no long press, which takes it out and
        // leaves the three checked below.
        item(settings.findViewById(R.id.setting_channels_types), "Zprávy 24").performClick();
        move(settings, 1, 0, 1.5f, false);
        assertEquals(List.of("Jednička", "Trojka", "Zprávy 24"), selected(settings));
        page.pause().stop().restart().resume(); // the user leaves the app and comes back
        // The same activity instance is read again, because a stop and restart does not rebuild
        // it. So this checks that the rows survive onStop and onRestart.
        assertEquals(List.of("Jednička", "Trojka", "Zprávy 24"), selected(settings));
        // Jednička at position 0 is long-pressed, then dragged 2.6 item widths right. That carries
        // it past both others to the end.
        move(settings, 0, 2.6f, 0, true);
        assertEquals(List.of("Trojka", "Zprávy 24", "Jednička"), selected(settings));

        pressBack(settings);
        // The new order must reach the schedule's channel tabs, not only the settings rows.
        assertEquals(List.of("Trojka", "Zprávy 24", "Jednička"), channelTabs(backTo(schedule)));
    }

    @Test
    public void defaultAfterConfirmationResetsTheChannels() throws Exception {
        final ActivityController<? extends Activity> schedule = startSchedule();
        final SettingChannelsAct settings = (SettingChannelsAct) openSettings(schedule).get();
        // Clicking a selected channel removes it, and clicking an offered one appends it. So the
        // row differs from the defaults before the reset.
        item(settings.findViewById(R.id.setting_channels_selected), "Jednička").performClick();
        item(settings.findViewById(R.id.setting_channels_types), "Sport").performClick();
        assertEquals(List.of("Dvojka", "Trojka", "Sport"), selected(settings));

        // The idle lets anything the click posted run before the latest dialog is fetched.
        settings.findViewById(R.id.setting_channels_default).performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only after the positive button does the row return to the defaults, in their first
        // order.
        assertEquals(DEFAULTS, selected(settings));

        pressBack(settings);
        assertEquals(DEFAULTS, channelTabs(backTo(schedule)));
    }

    @Test
    public void signedInBackSavesTheChannelsToTheUserOnTheServer() throws Exception {
        // From here on the schedule is driven through the controller that signIn returns, not the
        // one startSchedule made.
        final ActivityController<? extends Activity> schedule = Host.signIn(startSchedule().get(), servers.signIn, "jan@tv.cz", 42);
        final SettingChannelsAct settings = (SettingChannelsAct) openSettings(schedule).get();
        assertEquals(DEFAULTS, selected(settings));
        // Removing Trojka leaves two channels, and the save checked below must reflect that.
        item(settings.findViewById(R.id.setting_channels_selected), "Trojka").performClick();

        pressBack(settings);
        // isFinishing is polled with idleUntil rather than read once, so the finish may come after
        // later looper tasks.
        assertTrue(Host.idleUntil(settings::isFinishing));
        // Only the first stored value is read, which is enough here because a single user is
        // signed in.
        assertEquals("[1,2]", servers.tv.userChannels.values().iterator().next().toString());
        assertEquals(List.of("Jednička", "Dvojka"), channelTabs(backTo(schedule)));
    }

    @Test
    public void signedInOfflineBackSaysItCannotSave() throws Exception {
        final ActivityController<? extends Activity> schedule = Host.signIn(startSchedule().get(), servers.signIn, "eva@tv.cz", 7);
        final SettingChannelsAct settings = (SettingChannelsAct) openSettings(schedule).get();
        item(settings.findViewById(R.id.setting_channels_selected), "Trojka").performClick();
        // Clearing the active network info after the edit and before back makes
        // ConnectivityManager report no network to the screen.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        pressBack(settings);
        shadowOf(getMainLooper()).idle();
        final List<String> texts = Host.texts(settings.getWindow().getDecorView());
        // Passing the text list as the message shows what was on screen if the string is missing.
        // The screen must also stay open.
        assertTrue(texts.toString(), texts.contains(settings.getString(R.string.settings_invalid)));
        assertFalse(settings.isFinishing());

        // The snackbar action ends the screen without a save, and userChannels is empty because
        // this test's servers rule is fresh.
        settings.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(servers.tv.userChannels.isEmpty());
    }

    @Test
    public void signedInSearchWithoutTheUserIsKeptAndFiltersTheListOnceItComes() throws Exception {
        final ActivityController<? extends Activity> schedule = Host.signIn(startSchedule().get(), servers.signIn, "jan@tv.cz", 42);
        // These two fields make the TV server fail requests for the user's channels. The wait
        // below expects that failure to put the screen into its ERROR state.
        servers.tv.only = "/user";
        servers.tv.failWith = 500;
        // The settings are opened by hand rather than through openSettings, whose wait needs
        // CONTENT with channels and would never be met here.
        Host.overflow(schedule.get(), R.string.menu_set_channels);
        final ActivityController<? extends Activity> page = Host.build(Host.nextStarted());
        schedule.pause().stop();
        // page.get() is called inside the lambda on each poll, so the check reads the current
        // instance.
        assertTrue(Host.idleUntil(() -> ((SettingChannelsAct) page.get()).root.getCurrent() == ViewSwap.IState.ERROR));

        // Typed with no list yet; the screen made again restores it while the user is fetched.
        search((SettingChannelsAct) page.get(), "ZPRAVY");
        // Failures are turned off before the rebuild, so the new instance can load the user.
        servers.tv.failWith = 0;
        // recreate gives a new activity, and settings refers to it, not to the one the query was
        // typed into.
        final SettingChannelsAct settings = (SettingChannelsAct) page.recreate().get();
        // Polled because the offered row fills only once the user's data arrives.
        assertTrue(Host.idleUntil(() -> offered(settings).equals(List.of("Zprávy 24"))));

        // The rows bound again for a new query load their pictures through the loader they had.
        final long loaders = Host.imageLoaders();
        search(settings, "SPORT");
        assertEquals(List.of("Sport"), offered(settings));
        assertEquals(loaders, Host.imageLoaders());
    }

    /**
     * The ids are out of order and include a duplicate, so the read-back must keep both the order
     * and the repeat.
     */
    @Test
    public void savedChannelsReadBackInTheirOrderWhateverDigitsTheDeviceWrites() {
        final Context app = RuntimeEnvironment.getApplication();
        final Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa")); // Persian digits
        try {
            HelperSharedPref.SelectedChannels.save(app, List.of(3L, 1L, 3L));
            assertEquals(List.of(3L, 1L, 3L), HelperSharedPref.SelectedChannels.bundleToIds(app));
        } finally {
            // The default locale is restored in finally, so later tests in the same JVM don't run
            // with it even if the assertion fails.
            Locale.setDefault(locale);
        }
    }

    // --- a user's hands ---

    /** The app's start, up to the schedule it opens. */
    private static ActivityController<? extends Activity> startSchedule() throws Exception {
        // setup takes ActivityMain through create, start and resume. The schedule is the activity
        // it then asks to start.
        Robolectric.buildActivity(ActivityMain.class).setup();
        return Host.build(Host.nextStarted());
    }

    /** Opens the settings from the schedule's overflow menu; the schedule goes to the background. */
    private static ActivityController<? extends Activity> openSettings(ActivityController<? extends Activity> schedule) throws Exception {
        Host.overflow(schedule.get(), R.string.menu_set_channels);
        final ActivityController<? extends Activity> settings = Host.build(Host.nextStarted());
        // The schedule is paused and stopped by hand, as happens when the settings cover it.
        schedule.pause().stop();
        final SettingChannelsAct act = (SettingChannelsAct) settings.get();
        // The wait ends only when content shows and the selected row has labels, so callers can
        // read the rows at once. A screen stuck loading or in error fails here.
        assertTrue(Host.idleUntil(() -> act.root.getCurrent() == ViewSwap.IState.CONTENT && !selected(act).isEmpty()));
        return settings;
    }

    /** Back from the settings: the schedule comes to the front again and the app restarts into it. */
    private static Activity backTo(ActivityController<? extends Activity> schedule) throws Exception {
        // restart then resume is the lifecycle a stopped activity goes through when it comes back
        // to the front.
        schedule.restart().resume();
        Activity activity = schedule.get();
        // Each further intent started on return is followed in turn. The last activity started is
        // returned, so callers read tabs from whatever ends up in front.
        for (Intent next; (next = Host.nextStarted()) != null; ) activity = Host.start(next);
        return activity;
    }

    private static void pressBack(Activity activity) {
        // A down then an up is sent, as a real key press gives, because Activity acts on back when
        // the up follows a tracked down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs whatever the back press posted, such as a finish or a snackbar.
        shadowOf(getMainLooper()).idle();
    }

    private static void search(SettingChannelsAct settings, String query) {
        final MenuItem item = settings.getToolbar().getMenu().findItem(R.id.action_setting_search);
        // The search field exists only once the action view is expanded. setQuery with submit
        // false changes the text without submitting it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Touches the top row's item at the position and moves the finger by dx, dy item sizes; a long
     * press first picks the item up for a drag.
     */
    private static void move(SettingChannelsAct settings, int position, float dx, float dy, boolean longPress) {
        final RecyclerView row = settings.findViewById(R.id.setting_channels_selected);
        // findViewByPosition gives null for an item that is not laid out, so the positions passed
        // must be on screen.
        final View item = row.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the RecyclerView, which matches the coordinates that
        // dispatchTouchEvent on the row expects.
        final float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        final long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for a second passes the long-press timeout, so the moves that follow drag
        // the item instead of swiping it.
        if (longPress) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Twenty steps of a twentieth each reach the full offset. For example, dx 2.6 on a 100 px
        // wide item moves 13 px per step, 260 px in all, with 20 ms of clock between steps.
        for (int step = 1; step <= 20; step++) {
            row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * item.getWidth() * step / 20, y + dy * item.getHeight() * step / 20, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The up lands at the full offset. The last second of idling lets the drop or swipe-out
        // finish before the rows are read.
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx * item.getWidth(), y + dy * item.getHeight(), 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // --- what the screen shows ---

    private static List<String> selected(SettingChannelsAct settings) {
        // Idling first lets queued adapter updates bind before the labels are read.
        shadowOf(getMainLooper()).idle();
        return labels(settings.findViewById(R.id.setting_channels_selected));
    }

    private static List<String> offered(SettingChannelsAct settings) {
        shadowOf(getMainLooper()).idle();
        return labels(settings.findViewById(R.id.setting_channels_types));
    }

    /** The channel names shown under the view, in layout order. */
    private static List<String> labels(View view) {
        final List<String> names = new ArrayList<>();
        // Only shown labels count, and the walk is depth-first in child order.
        if (view.getId() == R.id.setting_item_label && view.isShown()) names.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) names.addAll(labels(((ViewGroup) view).getChildAt(i)));
        return names;
    }

    /** The channel item under the view that shows the name. */
    private static View item(View view, String name) {
        // The label's grandparent is returned as the clickable item, so this relies on the item
        // layout nesting the label two levels deep.
        if (view.getId() == R.id.setting_item_label && name.contentEquals(((TextView) view).getText()))
            return (View) view.getParent().getParent();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = item(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        // Null when no label matches, and then the caller's performClick throws.
        return null;
    }

    /** The schedule's channel tabs (after the summary tabs). */
    private static List<String> channelTabs(Activity schedule) throws InterruptedException {
        final TabLayout tabs = schedule.findViewById(R.id.tabs);
        // The summary tabs come first, one per entry of frag_adapter. With two entries, for
        // example, channel tabs start at index 2.
        final int summary = schedule.getResources().getStringArray(R.array.frag_adapter).length;
        // Waits until at least one channel tab exists, since the tabs fill after the schedule
        // resumes.
        assertTrue(Host.idleUntil(() -> tabs.getTabCount() > summary));
        final List<String> names = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" instead of throwing.
        for (int i = summary; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        return names;
    }
}
