/*
 * Tests of the schedule screens, reached as the app reaches them: ActivityMain is built, and the
 * intent it starts is launched, giving ActColumn or ActGrid depending on the saved SCHEDULE_TYPE
 * or the user's profile. setUp sets the default Joda zone to Prague and freezes Joda's clock with
 * at, and tearDown undoes both, so tabs, day pickers, grid scrolling and progress bars are checked
 * against known times. The helpers find the pager's current page by its left offset, gather
 * visible texts and grid cells recursively, and derive the shown day from the first listed
 * programme. The screen-size qualifier keeps the layout, and so the on-screen checks, the same on
 * every run.
 */
package cz.obrirel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.evrato.parser.HalLink;
import cz.obrirel.auth.SznAccountManager;
import cz.obrirel.auth.app.SznAccountActivity;
import cz.obrirel.auth.stub.SignInServer;
import cz.obrirel.feedback.FeedbackRouteActivity;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.activity.ActivityMain;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.adapter.AdapterProg;
import cz.obrirel.tv.schedule.column.ActColumn;
import cz.obrirel.tv.schedule.grid.ActGrid;
import cz.obrirel.tv.schedule.grid.widget.ViewGridCell;
import cz.obrirel.tv.utils.AuthProxy;
import cz.obrirel.tv.utils.HelperSharedPref;
import cz.obrirel.tv.utils.rx.RX;
import cz.obrirel.tv.setting.SettingChannelsAct;
import cz.obrirel.tv.widget.ViewSwap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The schedule screens (column and grid) as the app starts them, against the stand-in TV API, with
 * the clock fixed at 12:40 Prague time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h860dp")
public class ScheduleTest {

    /**
     * Used both to fix the clock and to turn programme times into days in shownDay.
     */
    private static final DateTimeZone PRAGUE = DateTimeZone.forID("Europe/Prague");

    @Rule
    public final Host.Servers servers = new Host.Servers(false);

    /**
     * The default zone from before the test, put back in tearDown.
     */
    private DateTimeZone zone;

    @Before
    public void setUp() throws IOException {
        // A phone in Prague.
        zone = DateTimeZone.getDefault();
        // The zone must be set before at runs, because at builds the time of day in this zone.
        DateTimeZone.setDefault(PRAGUE);
        at(12, 40);
    }

    @After
    public void tearDown() {
        // Restores the system clock and the saved zone so that later tests are unaffected.
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(zone);
    }

    @Test
    public void columnShowsTodaysTabsPagesAndOpensDetailAndChannel() throws Exception {
        final Activity column = startSchedule().get();
        // Today's tab list starts with "Nyní" (now) and ends with one tab per channel.
        assertEquals(List.of("Nyní", "20:00", "Tipy", "Vše", "Jednička", "Dvojka", "Trojka"), tabs(column));

        // NOW lists what plays at 12:40 on each channel.
        assertTrue(Host.idleUntil(() -> texts(page(column)).containsAll(List.of("Vaříme spolu", "Řemesla", "Nemocnice"))));
        final RecyclerView list = page(column).get(R.id.view_recycler_root);
        // Tapping the first row opens the detail screen with the programme's HAL link in the
        // "PROG" extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Intent detail = Host.nextStarted();
        assertEquals(ActToolbarFrag.class.getName(), detail.getComponent().getClassName());
        assertTrue(((HalLink) detail.getParcelableExtra("PROG")).getUrl().contains("/programmes/"));

        // A logo jumps to that channel's tab, whose page lists the channel's day.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.channel).performClick();
        assertTrue(Host.idleUntil(() -> pager(column).getCurrentItem() == 5 && texts(page(column)).containsAll(List.of("Řemesla", "Divadlo"))));

        // Tips lists today's tips.
        pager(column).setCurrentItem(2);
        // Tab 2 is "Tipy"; shownDay of 0 means the first listed tip falls on today.
        assertTrue(Host.idleUntil(() -> shownDay(column) == 0));
    }

    @Test
    public void dayAndTypePickersReloadThePagesAndSurviveRecreation() throws Exception {
        final ActivityController<? extends Activity> controller = startSchedule();
        final Spinner day = controller.get().findViewById(R.id.act_schedule_toolbar_spinner_day);
        final int today = day.getSelectedItemPosition();

        // One day ahead; the "Nyní" tab is then dropped, as the tab list below shows.
        day.setSelection(today + 1);
        assertTrue(Host.idleUntil(() -> shownDay(controller.get()) == 1));
        assertEquals(List.of("20:00", "Tipy", "Vše", "Jednička", "Dvojka", "Trojka"), tabs(controller.get()));

        final Spinner type = controller.get().findViewById(R.id.act_schedule_toolbar_spinner_type);
        // Type position 2 replaces the channel tabs with that type's channels, and the page
        // reloads with their programmes.
        type.setSelection(2);
        assertTrue(Host.idleUntil(() -> tabs(controller.get()).equals(List.of("20:00", "Tipy", "Vše", "Sport", "Zprávy 24"))
                && texts(page(controller.get())).containsAll(List.of("Branky, body, vteřiny", "Zprávy"))));

        // Recreation must keep both spinner positions and the resulting tabs and pages.
        controller.recreate();
        assertTrue(Host.idleUntil(() -> shownDay(controller.get()) == 1));
        assertEquals(List.of("20:00", "Tipy", "Vše", "Sport", "Zprávy 24"), tabs(controller.get()));
        assertEquals(today + 1, ((Spinner) controller.get().findViewById(R.id.act_schedule_toolbar_spinner_day)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) controller.get().findViewById(R.id.act_schedule_toolbar_spinner_type)).getSelectedItemPosition());

        // A past day has only the channels' tabs.
        ((Spinner) controller.get().findViewById(R.id.act_schedule_toolbar_spinner_day)).setSelection(today - 1);
        assertTrue(Host.idleUntil(() -> shownDay(controller.get()) == -1));
        assertEquals(List.of("Sport", "Zprávy 24"), tabs(controller.get()));
    }

    @Test
    public void aFailedPageShowsItsErrorAndRetryLoadsItAndAnEmptyAnswerShowsTheEmptyState() throws Exception {
        // Only "/schedules" requests fail with 500, so the first page shows its error state.
        servers.tv.only = "/schedules";
        servers.tv.failWith = 500;
        final ActivityController<? extends Activity> controller = startSchedule();
        assertTrue(Host.idleUntil(() -> page(controller.get()).getCurrent() == ViewSwap.IState.ERROR));

        // A failWith of 0 stops the failures, so the retry button loads the page normally.
        servers.tv.failWith = 0;
        page(controller.get()).findViewById(R.id.vs_er_button).performClick();
        assertTrue(Host.idleUntil(() -> texts(page(controller.get())).containsAll(List.of("Vaříme spolu", "Řemesla", "Nemocnice"))));

        // "/tips" now answers with nothing, and moving to tab 2 (Tipy) shows the empty state.
        servers.tv.only = "/tips";
        servers.tv.empty = true;
        pager(controller.get()).setCurrentItem(2);
        assertTrue(Host.idleUntil(() -> page(controller.get()).getCurrent() == ViewSwap.IState.EMPTY));
    }

    @Test
    public void gridShowsTheDaysRowsScrolledToNowAndOpensDetail() throws Exception {
        // SCHEDULE_TYPE 1 in the "APP" preferences makes the app open the grid, which the cast
        // below relies on.
        HelperSharedPref.save(RuntimeEnvironment.getApplication(), "APP", "SCHEDULE_TYPE", 1);
        final ActivityController<? extends Activity> controller = startSchedule();
        final ActGrid grid = (ActGrid) controller.get();
        assertTrue(Host.idleUntil(() -> grid.root.getCurrent() == ViewSwap.IState.CONTENT
                && onScreen(grid.root).containsAll(List.of("12:30", "13:00", "Vaříme spolu", "Řemesla", "Nemocnice"))));
        // The grid opens scrolled to now (12:40), so 08:00 lies off screen.
        assertFalse(onScreen(grid.root).contains("08:00"));

        // Clicks the first grid cell that is shown; it opens the programme detail just as the
        // column does.
        cells(grid.root).get(0).performClick();
        final Intent detail = Host.nextStarted();
        assertEquals(ActToolbarFrag.class.getName(), detail.getComponent().getClassName());
        assertTrue(((HalLink) detail.getParcelableExtra("PROG")).getUrl().contains("/programmes/"));

        // Another day opens at 08:00.
        final Spinner day = grid.findViewById(R.id.act_schedule_toolbar_spinner_day);
        day.setSelection(day.getSelectedItemPosition() + 1);
        assertTrue(Host.idleUntil(() -> grid.root.getCurrent() == ViewSwap.IState.CONTENT
                && onScreen(grid.root).containsAll(List.of("08:00", "Dobré ráno", "Příroda kolem nás"))));
        // A day other than today opens at 08:00, so 12:30 is now off screen.
        assertFalse(onScreen(grid.root).contains("12:30"));

        // A failed channel request shows the error state.
        servers.tv.only = "/channels/2/";
        servers.tv.failWith = 500;
        day.setSelection(day.getSelectedItemPosition() + 1);
        assertTrue(Host.idleUntil(() -> grid.root.getCurrent() == ViewSwap.IState.ERROR));
    }

    @Test
    public void gridRowsAndTimelineScrollTogetherAndTheLeftEdgeTitleFollows() throws Exception {
        HelperSharedPref.save(RuntimeEnvironment.getApplication(), "APP", "SCHEDULE_TYPE", 1);
        final ActGrid grid = (ActGrid) startSchedule().get();
        // Waits until the grid shows content and the "Vaříme spolu" cell is found (titleShift
        // returns -1 otherwise).
        assertTrue(Host.idleUntil(() -> grid.root.getCurrent() == ViewSwap.IState.CONTENT && titleShift(grid.root, "Vaříme spolu") >= 0));
        final RecyclerView timeline = grid.findViewById(R.id.view_grid_5_timeline);

        // Dragging a row moves the timeline just as far.
        final int at = timeline.computeHorizontalScrollOffset();
        ((RecyclerView) cells(grid.root).get(0).getParent()).scrollBy(200, 0);
        assertEquals(at + 200, timeline.computeHorizontalScrollOffset());

        // Dragging the timeline moves the title of the programme running at the left edge along.
        final int shift = titleShift(grid.root, "Vaříme spolu");
        timeline.scrollBy(300, 0);
        // The title's left margin grows by as much as the timeline moves, keeping it in view at
        // the left edge.
        assertEquals(shift + 300, titleShift(grid.root, "Vaříme spolu"));
    }

    @Test
    public void gridOfASignedInUserWithoutOwnChannelsShowsTheDefaultOnes() throws Exception {
        // This test's own sign-in server; the "cz.obrirel.auth.host" property is set for the
        // login, and both are undone in the finally block.
        final SignInServer signIn = new SignInServer();
        signIn.start();
        System.setProperty("cz.obrirel.auth.host", signIn.baseUrl());
        servers.tv.signIn = signIn.baseUrl();
        // An empty subscribed_channels list together with default_page "row" gives a signed-in
        // grid that has no channels of its own.
        servers.tv.profiles.put("42", new JSONObject().put("default_page", "row").put("subscribed_channels", new JSONArray()));
        try {
            final ActGrid grid = (ActGrid) Host.signIn(startSchedule().get(), signIn, "jan@tv.cz", 42).get();
            // With no own channels, the grid falls back to the default channels, the same three
            // programmes the column shows at 12:40.
            assertTrue(Host.idleUntil(() -> grid.root.getCurrent() == ViewSwap.IState.CONTENT
                    && onScreen(grid.root).containsAll(List.of("Vaříme spolu", "Řemesla", "Nemocnice"))));
        } finally {
            signIn.stop();
            System.clearProperty("cz.obrirel.auth.host");
        }
    }

    @Test
    public void overflowMenuSwitchesTheLayoutForGoodAndOpensTheOtherScreens() throws Exception {
        final Activity column = startSchedule().get();
        shadowOf(column).clickMenuItem(R.id.menu_action_search);
        // The search action starts a screen with fragment_type 3; overflow position 7 below gives
        // fragment_type 4.
        assertEquals(3, Host.nextStarted().getIntExtra("fragment_type", -1));
        pick(column, 7);
        assertEquals(4, Host.nextStarted().getIntExtra("fragment_type", -1));
        pick(column, 5);
        assertEquals(SettingChannelsAct.class.getName(), Host.nextStarted().getComponent().getClassName());
        pick(column, 6);
        assertEquals(FeedbackRouteActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // Position 1 switches to the grid layout, and the grid intent is started by hand.
        pick(column, 1);
        final Intent row = Host.nextStarted();
        assertEquals(ActGrid.class.getName(), row.getComponent().getClassName());
        Host.start(row);
        // The next start opens the grid again.
        assertEquals(ActGrid.class.getName(), startSchedule().get().getClass().getName());

        // From the grid, position 0 switches back to the column.
        pick(Host.start(row), 0);
        assertEquals(ActColumn.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void liveProgressMovesAgainAfterReturningToTheScreen() throws Exception {
        final ActivityController<? extends Activity> controller = startSchedule();
        // NOW's first row: Vaříme spolu, 12:30-14:00.
        assertTrue(Host.idleUntil(() -> progress(controller.get()) == 11));

        // The screen is stopped, the clock is moved to 13:10, and the screen is brought back,
        // where 40/90 gives 44.
        controller.pause().stop();
        at(13, 10);
        controller.restart().resume();
        assertTrue(Host.idleUntil(() -> progress(controller.get()) == 44));

        // The update timer ticks every 15 s.
        at(13, 40);
        // At 13:40, 70/90 gives 77; the second wait leaves room for a further tick if the first
        // wait ends before one fires.
        assertTrue(Host.idleUntil(() -> progress(controller.get()) == 77) || Host.idleUntil(() -> progress(controller.get()) == 77));
    }

    @Test
    public void signedInTheShownProgrammesSubscribedFlagsAreFetchedInBatchesAndMarked() throws Exception {
        final SignInServer signIn = new SignInServer();
        signIn.start();
        System.setProperty("cz.obrirel.auth.host", signIn.baseUrl());
        try {
            final Activity column = startSchedule().get();
            // Overflow position 3 starts the login for a result while signed out, taken from the
            // shadow's started-for-result queue.
            pick(column, 3);
            final Intent login = shadowOf(column).getNextStartedActivityForResult().intent;
            final Activity account = Robolectric.buildActivity(SznAccountActivity.class, login).setup().get();
            final WebView web = account.findViewById(cz.obrirel.auth.R.id.webView);
            assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
            // The browser's part: the login form redirects with a code and the state it was given.
            final String redirect = SznAccountManager.getInstance(RuntimeEnvironment.getApplication(), AuthProxy.getCompatibilityCheck())
                    .getAuthorizationInfo().getSznOauthRedirect();
            // The redirect carries a code issued for account 41 and the state echoed from the
            // loaded login URL.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "?code=" + signIn.issueCode("jana@tv.cz", 41)
                    + "&state=" + Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("state"));
            assertTrue(Host.idleUntil(account::isFinishing));
            // Robolectric does not route results, so the login's result is handed to the column by
            // hand.
            shadowOf(column).receiveResult(login, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
            // The schedule opens again, signed in (the login's own start may still be queued before it).
            Intent signedIn = Host.nextStarted();
            if (signedIn.getComponent().getClassName().equals(SznAccountActivity.class.getName())) signedIn = Host.nextStarted();

            // Today's last programme on Trojka (21:30) comes after the first 36 of ALL.
            final long last = (3 * 100_000L + java.time.LocalDate.now(java.time.ZoneId.of("Europe/Prague")).toEpochDay()) * 100 + 12;
            // Subscribes to that programme directly on the TV server, authorised as the account it
            // last saw, before the schedule loads.
            final HttpURLConnection post = (HttpURLConnection) new URL(servers.tv.url() + "/programmes/" + last + "/subscription").openConnection();
            post.setRequestMethod("POST");
            post.setRequestProperty("Authorization", servers.tv.lastUser);
            assertEquals(200, post.getResponseCode());

            final Activity schedule = Host.start(signedIn);
            // Tab 3 is "Vše" (all), whose list holds the programme.
            pager(schedule).setCurrentItem(3);
            assertTrue(Host.idleUntil(() -> shownDay(schedule) == 0));
            final RecyclerView all = page(schedule).get(R.id.view_recycler_root);
            final List<EProgrammeChannel> programmes = ((AdapterProg<?, ?>) all.getAdapter()).getData();
            final int at = programmes.indexOf(RX.findFirst(programmes, p -> p.id == last));
            // At index 36 or later, the programme falls past the first 36 rows of the list.
            assertTrue(at >= 36);
            all.scrollToPosition(at);
            // A secondary progress of 100 marks the subscribed programme, and the row before it
            // stays at 0.
            assertTrue(Host.idleUntil(() -> all.findViewHolderForAdapterPosition(at) != null
                    && ((ProgressBar) all.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.progress)).getSecondaryProgress() == 100));
            assertEquals(0, ((ProgressBar) all.findViewHolderForAdapterPosition(at - 1).itemView.findViewById(R.id.progress)).getSecondaryProgress());
        } finally {
            signIn.stop();
            System.clearProperty("cz.obrirel.auth.host");
        }
    }

    /** Picks the item at the position in the overflow menu. */
    private static void pick(Activity activity, int position) {
        shadowOf(activity).clickMenuItem(R.id.menu_action_dots);
        final ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A real click on a popup list needs the item view, its position and its id, all taken
        // from the list's adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The progress of the first row of the shown page, or -1 while it has none. */
    private static int progress(Activity activity) {
        final ViewSwap page = page(activity);
        // Each step can be missing while the page is still loading, so the method returns -1 and
        // the callers keep waiting.
        final RecyclerView list = page == null ? null : page.get(R.id.view_recycler_root);
        final RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(0);
        return row == null ? -1 : ((ProgressBar) row.itemView.findViewById(R.id.progress)).getProgress();
    }

    /** The texts of the text views at least partly on the screen. */
    private static List<String> onScreen(View view) {
        final List<String> texts = new ArrayList<>();
        // getGlobalVisibleRect is true only when part of the view is visible; empty texts are
        // skipped.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(onScreen(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static List<ViewGridCell> cells(View view) {
        final List<ViewGridCell> cells = new ArrayList<>();
        // Only shown cells are collected, searched depth first down the whole tree.
        if (view instanceof ViewGridCell && view.isShown()) cells.add((ViewGridCell) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cells.addAll(cells(((ViewGroup) view).getChildAt(i)));
        return cells;
    }

    /** The left margin that keeps the title of the programme's shown grid cell in view, or -1. */
    private static int titleShift(View view, String programme) {
        for (ViewGridCell cell : cells(view))
            if (Host.texts(cell).contains(programme)) return ((ViewGroup.MarginLayoutParams) cell.content.getLayoutParams()).leftMargin;
        return -1;
    }

    /** Days from today to the first programme the shown page lists, or MIN_VALUE while it lists none. */
    private static int shownDay(Activity activity) {
        final ViewSwap page = page(activity);
        final RecyclerView list = page == null ? null : page.get(R.id.view_recycler_root);
        // With no adapter data yet, the method returns MIN_VALUE, which matches no day a caller
        // waits for.
        if (list == null || !(list.getAdapter() instanceof AdapterProg) || ((AdapterProg<?, ?>) list.getAdapter()).getData().isEmpty())
            return Integer.MIN_VALUE;
        // Whole days between today in Prague and the first programme's timeFrom; a list starting
        // tomorrow gives 1, yesterday -1.
        return Days.daysBetween(LocalDate.now(PRAGUE), new LocalDate(((AdapterProg<?, ?>) list.getAdapter()).getData().get(0).timeFrom, PRAGUE)).getDays();
    }

    private static void at(int hour, int minute) {
        // Freezes Joda's clock at that time of today in Prague; the test clock set with this has
        // no effect on code that reads the system clock.
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now(PRAGUE).toDateTime(new LocalTime(hour, minute), PRAGUE).getMillis());
    }

    /** The schedule screen the app opens after its first screen. */
    private static ActivityController<? extends Activity> startSchedule() throws Exception {
        Robolectric.buildActivity(ActivityMain.class).setup();
        final Intent next = Host.nextStarted();
        // The class comes from the started intent, so whichever schedule the app chose (column or
        // grid) is built.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    private static List<String> tabs(Activity activity) {
        final TabLayout tabs = activity.findViewById(R.id.tabs);
        final List<String> titles = new ArrayList<>();
        // The texts are taken in tab order, so the callers compare them as ordered lists.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** The page of the pager's current item (laid out at item times width). */
    private static ViewSwap page(Activity activity) {
        final ViewPager pager = pager(activity);
        // The pager lays item n out at n × width, so at width 1080 item 2 starts at 2160; the
        // method returns null until that child is laid out.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return (ViewSwap) pager.getChildAt(i);
        return null;
    }

    private static List<String> texts(View view) {
        // Returns an empty list for a missing page, so the checks inside idleUntil keep waiting
        // instead of failing.
        return view == null ? List.of() : Host.texts(view);
    }
}
