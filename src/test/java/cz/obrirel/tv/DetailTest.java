/*
 * Robolectric tests of the programme detail screen and the screens around it, each opened through
 * an ActToolbarFrag intent against a local TV API server and a sign-in server. Tests that
 * subscribe first sign in through the start screen and its schedule. programme() fetches a
 * programme by an id computed from channel, day and slot, and detail() opens its screen and waits
 * for its name. The tests then drive toolbar menu actions, the subscribe dialog and lists, and
 * they check the star icon and stored choices by reopening screens. settle() waits until the
 * worker's HTTP client is drained and the looper is idle.
 */
package cz.obrirel.tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.evrato.parser.EmbeddedParser;
import cz.obrirel.gallery.activity.GalleryActivity;
import cz.obrirel.gallery.activity.GridActivity;
import cz.obrirel.gallery.widget.GalleryView;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.activity.ActivityMain;
import cz.obrirel.tv.activity.ActivityBase;
import cz.obrirel.tv.fragment.FragmentBase;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.net.worker.Worker;
import cz.obrirel.tv.recycler.adapter.AdapterSearch;
import cz.obrirel.tv.recycler.adapter.AdapterUsersProgrammes;
import cz.obrirel.tv.widget.ReadMoreLessTextView;
import cz.obrirel.tv.widget.ViewSwap;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Programme detail, favourites, my shows, search and about, against the stand-in TV API.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** Channel 1's plan: the evening film (no serial) and a serial ("Sousedé", serial 103). */
    private static final int FILM = 13, SERIAL = 10;

    /**
     * True also starts the sign-in server, which signIn() needs to finish the login flow.
     */
    @Rule
    public final Host.Servers servers = new Host.Servers(true);

    @Before
    public void setUp() throws Exception {
        // Points the TV server at the sign-in server's base URL; both are running by now because
        // rules run before @Before methods.
        servers.tv.signIn = servers.signIn.baseUrl();
    }

    @After
    public void tearDown() {
        // One test fixes Joda time at a point inside a film; resetting here keeps later tests from
        // seeing a frozen clock.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void detailShowsTheProgrammeAndAFollowingOneOpensInPlace() throws Exception {
        final Activity a = detail(programme(1, 1, FILM));

        assertTrue(texts(a).containsAll(List.of("Zítra", "20:00", "› 22:00", "Večerní film: Tři bratři", "CZ, 2014",
                "Hrají: Jan Novák, Karel Veselý", "Režie: Petr Dlouhý", "Noční hovory")));
        assertTrue(a.findViewById(R.id.channel).isShown());
        final TextView description = a.findViewById(R.id.text_ml);
        // The description starts trimmed with the read-more label, and each click toggles between
        // the trimmed and the full text.
        assertTrue(description.getText().toString().endsWith("… více"));
        description.performClick();
        assertTrue(description.getText().toString().endsWith("Pohádka plná písní pro celou rodinu. méně"));
        description.performClick();
        assertTrue(description.getText().toString().endsWith("… více"));

        // The second child of the top container is the following programme's row; clicking it
        // replaces the content of the same activity instead of starting a new one.
        final View following = ((ViewGroup) a.findViewById(R.id.detail_container_top)).getChildAt(1);
        // Counted before the click, so an equal count afterwards shows that no new image-loader
        // dispatcher thread was started.
        final long loaders = Host.imageLoaders();
        following.performClick();
        assertTrue(Host.idleUntil(() -> texts(a).contains("Noční hovory") && !texts(a).contains("Večerní film: Tři bratři")));
        // The following detail loads its pictures through the loader the first one had.
        assertEquals(loaders, Host.imageLoaders());
    }

    @Test
    public void galleryOpensTheGridAndAPictureFullScreen() throws Exception {
        final Activity a = detail(programme(1, 1, FILM));
        final GalleryView gallery = a.findViewById(R.id.galleryTop);
        assertTrue(gallery.isShown());
        // Three pictures, with a copy page at each end for the endless scrolling.
        assertEquals(5, gallery.getViewPager().getAdapter().getCount());

        // The gallery's bottom button asks for the grid activity; Host.start builds it from that
        // intent, because Robolectric does not launch requested activities by itself.
        gallery.findViewById(cz.obrirel.gallery.R.id.buttonBottom).performClick();
        final Intent grid = Host.nextStarted();
        assertEquals(GridActivity.class.getName(), grid.getComponent().getClassName());
        final Activity cells = Host.start(grid);
        assertEquals("Galerie", ((Toolbar) cells.findViewById(cz.obrirel.gallery.R.id.toolbar)).getTitle());
        final RecyclerView list = cells.findViewById(cz.obrirel.gallery.R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Clicking the second cell asks for the full-screen gallery.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(GalleryActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheProgrammeAddress() throws Exception {
        final EProgrammeChannel film = programme(1, 1, FILM);
        final Activity a = detail(film);

        // performIdentifierAction runs the share item as a tap would; the chooser is started for
        // result, so it is read with getNextStartedActivityForResult.
        toolbar(a).getMenu().performIdentifierAction(R.id.action_share, 0);
        final Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the server's base URL, then /porady/, then the programme id.
        assertEquals(servers.tv.url() + "/porady/" + film.id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedDetailShowsTheErrorState() throws Exception {
        final EProgrammeChannel film = programme(1, 1, FILM);
        // Set after programme() has fetched the film, because that fetch goes to the same server
        // and would fail too.
        servers.tv.failWith = 500;
        // Started without detail(), which would wait for a name that never appears.
        final ActivityBase a = (ActivityBase) Host.start(ActToolbarFrag.getFragDetail(RuntimeEnvironment.getApplication(), film));
        assertTrue(Host.idleUntil(() -> a.root.getCurrent() == ViewSwap.IState.ERROR));
    }

    @Test
    public void favouriteFilmIsStoredWithItsChoicesAndTheStarFollows() throws Exception {
        signIn();
        final Activity a = detail(programme(1, 1, FILM));
        // Not subscribed yet, so the star has only its border.
        assertStar(a, R.drawable.ic_star_border_white_24dp);

        // The film has no serial, so the whole-series choice is hidden and the single-programme
        // choice is preselected; checkBox1 and buttonCenter are then set before confirming.
        final AlertDialog dialog = openDialog(a);
        assertTrue(isChecked(dialog, R.id.radioButton1));
        assertEquals(View.GONE, dialog.findViewById(R.id.radioButton2).getVisibility());
        dialog.findViewById(R.id.checkBox1).performClick();
        dialog.findViewById(R.id.buttonCenter).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The star is filled only after the server accepts the subscription, so assertStar polls.
        assertStar(a, R.drawable.ic_star_white_24dp);

        // Opened again, the dialog shows what the stand-in stored: e-mail, the second lead time.
        final Activity again = detail(programme(1, 1, FILM));
        assertStar(again, R.drawable.ic_star_white_24dp);
        final AlertDialog stored = openDialog(again);
        // The stored choices come back from the server: checkBox1 on, checkBox2 off and
        // buttonCenter selected.
        assertTrue(isChecked(stored, R.id.checkBox1));
        assertFalse(isChecked(stored, R.id.checkBox2));
        assertTrue(stored.findViewById(R.id.buttonCenter).isSelected());
    }

    @Test
    public void wholeSeriesIsSubscribedThenCancelled() throws Exception {
        signIn();
        final Activity a = detail(programme(1, 1, SERIAL));
        final AlertDialog series = openDialog(a);
        // For an episode of a serial the dialog preselects radioButton2, which subscribes the
        // whole series.
        assertTrue(isChecked(series, R.id.radioButton2));
        series.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStar(a, R.drawable.ic_star_white_24dp);
        // The next episode belongs to the subscribed series too.
        assertStar(detail(programme(1, 2, SERIAL)), R.drawable.ic_star_white_24dp);

        final AlertDialog cancel = openDialog(a);
        // radioButton3 cancels the subscription.
        cancel.findViewById(R.id.radioButton3).performClick();
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStar(a, R.drawable.ic_star_border_white_24dp);
    }

    @Test
    public void oneEpisodeOfASeriesIsSubscribedThenCancelled() throws Exception {
        signIn();
        final Activity a = detail(programme(1, 1, SERIAL));
        final AlertDialog one = openDialog(a);
        one.findViewById(R.id.radioButton1).performClick();
        one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStar(a, R.drawable.ic_star_white_24dp);
        // Only this episode was subscribed, so the next day's episode keeps the bordered star.
        assertStar(detail(programme(1, 2, SERIAL)), R.drawable.ic_star_border_white_24dp);

        final AlertDialog cancel = openDialog(a);
        cancel.findViewById(R.id.radioButton3).performClick();
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStar(a, R.drawable.ic_star_border_white_24dp);
        // A freshly opened detail reads the cancelled state back from the server.
        assertStar(detail(programme(1, 1, SERIAL)), R.drawable.ic_star_border_white_24dp);
    }

    @Test
    public void subscribingWhileTheServerRefusesShowsTheErrorState() throws Exception {
        signIn();
        final ActivityBase a = (ActivityBase) detail(programme(1, 1, FILM));
        final AlertDialog dialog = openDialog(a);
        // Set after the dialog has opened, so only the subscribe request fails, with 403.
        servers.tv.failWith = 403;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> a.root.getCurrent() == ViewSwap.IState.ERROR));
    }

    @Test
    public void myShowsListsTheSubscribedProgrammes() throws Exception {
        signIn();
        // Before any subscription, the list screen reaches its empty state with its message.
        final ActivityBase empty = (ActivityBase) Host.start(ActToolbarFrag.getFragMyShows(RuntimeEnvironment.getApplication()));
        assertTrue(Host.idleUntil(() -> empty.root.getCurrent() == ViewSwap.IState.EMPTY));
        assertTrue(texts(empty).contains(empty.getString(R.string.user_programmes_empty)));

        final EProgrammeChannel film = programme(1, 1, FILM);
        final Activity detail = detail(film);
        // Confirming with the preselected choice subscribes only the film.
        openDialog(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStar(detail, R.drawable.ic_star_white_24dp);

        final RecyclerView list = myShows();
        assertEquals(1, list.getAdapter().getItemCount());
        final View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(Host.texts(row).contains("Večerní film: Tři bratři"));
        row.performClick();
        final Intent opened = Host.nextStarted();
        // The row starts the detail with the programme's self link as the PROG extra, equal to the
        // link the film was fetched with.
        assertEquals(film.self, opened.getParcelableExtra("PROG"));
        row.findViewById(R.id.star).performClick();
        // The row's star opens the subscribe dialog with the single-programme choice checked.
        assertTrue(isChecked(latestDialog(), R.id.radioButton1));
    }

    @Test
    public void starOfAFilmRunningNowTellsItIsPlaying() throws Exception {
        signIn();
        final EProgrammeChannel film = programme(1, 1, FILM);
        final Activity detail = detail(film);
        openDialog(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStar(detail, R.drawable.ic_star_white_24dp);

        // Joda time is fixed 600 000 ms, ten minutes, into the film; tearDown resets it.
        DateTimeUtils.setCurrentMillisFixed(film.timeFrom + 600_000);
        final RecyclerView list = myShows();
        // The star of a programme on air shows a message instead of a dialog, so the latest dialog
        // must stay the same instance.
        final AlertDialog before = latestDialog();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.star).performClick();
        assertTrue(Host.idleUntil(() -> texts((Activity) list.getContext()).contains("Pořad právě běží")));
        assertTrue(before == latestDialog());
    }

    @Test
    public void myShowsForgetsACancelledSeriesAndShowsItsRowsOnANewView() throws Exception {
        signIn();
        // An episode subscribed on its own, then its whole series too.
        final Activity episode = detail(programme(1, 1, SERIAL));
        final AlertDialog one = openDialog(episode);
        one.findViewById(R.id.radioButton1).performClick();
        one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStar(episode, R.drawable.ic_star_white_24dp);
        final AlertDialog series = openDialog(episode);
        series.findViewById(R.id.radioButton2).performClick();
        series.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until both subscribe requests have finished, so the list loads with the series
        // already subscribed.
        settle();

        // The series cancelled from my shows: the episode's own star no longer offers the series.
        final RecyclerView list = myShows();
        // Settles again so the rows are bound before the star is clicked.
        settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.star).performClick();
        // The series is subscribed as a whole, so the row's star preselects the series choice.
        assertTrue(isChecked(latestDialog(), R.id.radioButton2));
        latestDialog().findViewById(R.id.radioButton3).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After the series is cancelled one row remains: the episode subscribed on its own, whose
        // star now preselects the single choice.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.star).performClick();
        assertTrue(isChecked(latestDialog(), R.id.radioButton1));
        // Dismissed without changing anything.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The list made anew (the fragment detached and attached again) shows the row too.
        final FragmentActivity host = (FragmentActivity) list.getContext();
        final FragmentManager fm = host.getSupportFragmentManager();
        final Fragment shows = fm.findFragmentById(R.id.view_swap_content);
        // Detaching and attaching rebuilds the fragment's view, and loadData is then called
        // directly to fill the new list.
        fm.beginTransaction().detach(shows).commitNow();
        fm.beginTransaction().attach(shows).commitNow();
        ((FragmentBase) shows).loadData();
        // Looked up again by id because the old RecyclerView belongs to the discarded view.
        final RecyclerView again = host.findViewById(R.id.recyclerView);
        assertTrue(Host.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 1));
    }

    @Test
    public void answersAfterTheScreenIsClosedAreDropped() throws Exception {
        signIn();
        // My shows with nothing subscribed, and a detail the server fails, each closed before its answer.
        Robolectric.buildActivity(ActToolbarFrag.class, ActToolbarFrag.getFragMyShows(RuntimeEnvironment.getApplication())).create().start().resume().destroy();
        // The my-shows screen was resumed and destroyed while its request was still out; settle
        // lets the answer arrive at the destroyed screen, and the test passes as long as nothing
        // throws.
        settle();
        final EProgrammeChannel film = programme(1, 1, FILM);
        servers.tv.failWith = 500;
        // Destroyed right after create while the server fails, so the error answer also arrives
        // after the screen is gone.
        Robolectric.buildActivity(ActToolbarFrag.class, ActToolbarFrag.getFragDetail(RuntimeEnvironment.getApplication(), film)).create().destroy();
        settle();
    }

    @Test
    public void searchListsMatchesClearsAndOpensTheDetail() throws Exception {
        final Activity a = Host.start(ActToolbarFrag.getFragSearch(RuntimeEnvironment.getApplication()));
        // The search item is added to the toolbar asynchronously, so the test waits for it before
        // taking its SearchView.
        assertTrue(Host.idleUntil(() -> toolbar(a).getMenu().findItem(R.id.action_search_search) != null));
        final SearchView search = (SearchView) toolbar(a).getMenu().findItem(R.id.action_search_search).getActionView();
        final RecyclerView list = a.findViewById(R.id.recyclerView);

        // With submit set to false, the query runs through the text-change path, and the list
        // still fills.
        search.setQuery("film", false);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        assertTrue(Host.texts(list).stream().anyMatch(t -> t.contains("film")));

        search.setQuery("", false);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 0));
        // The reply to a query the user cleared before it came does not fill the list again.
        search.setQuery("film", false);
        search.setQuery("", false);
        // settle lets the reply to the cleared query arrive; the list must still be empty
        // afterwards.
        settle();
        assertEquals(0, list.getAdapter().getItemCount());

        search.setQuery("Tři bratři", false);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Intent opened = Host.nextStarted();
        assertEquals(ActToolbarFrag.class.getName(), opened.getComponent().getClassName());
        // The PROG extra is checked only by its path, which must be a programme link.
        assertTrue(opened.getParcelableExtra("PROG").toString().contains("/programmes/"));
    }

    @Test
    public void searchAndMyShowsListsKeepTheirRowsWhenGivenTheSameListAgain() throws Exception {
        // A mutable list that is handed to both adapters, which then receive the same list again;
        // the final check shows that the list itself still holds two items.
        final List<EProgrammeChannel> shows = new ArrayList<>(List.of(programme(1, 0, FILM), programme(1, 0, SERIAL)));
        // setData is called twice with the same list, and the adapter must keep its two rows.
        final AdapterSearch search = new AdapterSearch(show -> { });
        search.setData(shows);
        search.setData(shows);
        assertEquals(2, search.getItemCount());

        final AdapterUsersProgrammes mine = new AdapterUsersProgrammes(shows, show -> { });
        mine.refreshData(shows);
        assertEquals(2, mine.getItemCount());
        assertEquals(2, shows.size());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePagesInABrowser() throws Exception {
        final Activity a = Host.start(ActToolbarFrag.getFragAbout(RuntimeEnvironment.getApplication()));
        // The about screen shows the app's version name with its version code.
        assertTrue(texts(a).containsAll(List.of("O aplikaci", "3.12.0 (31200000)")));

        a.findViewById(R.id.about_privacy).performClick();
        final Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://info.example/ochrana-udaju/", privacy.getDataString());
        a.findViewById(R.id.about_terms).performClick();
        assertEquals("https://info.example/smluvni-podminky/", shadowOf(a).getNextStartedActivity().getDataString());

        // On a device with no browser the tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric makes startActivity fail when nothing resolves
        // the intent; the click must not crash.
        a.findViewById(R.id.about_privacy).performClick();
    }

    @Test
    public void widgetsFillEachStateAndTrimALongText() throws Exception {
        final Activity a = Host.start(ActToolbarFrag.getFragAbout(RuntimeEnvironment.getApplication()));
        // A layout that sets only the error state's layout gets it there, and the content its default.
        final ViewSwap swap = new ViewSwap(a, Robolectric.buildAttributeSet().addAttribute(R.attr.vs_error, "@layout/frag_user_programmes_empty").build());
        // The error state holds the inflated empty-list layout, whose first child is the message
        // text view.
        assertEquals(a.getString(R.string.user_programmes_empty), ((TextView) ((ViewGroup) swap.getChildAt(ViewSwap.IState.ERROR)).getChildAt(0)).getText());
        // The content state keeps its default layout, whose first child is not a text view.
        assertFalse(((ViewGroup) swap.getChildAt(ViewSwap.IState.CONTENT)).getChildAt(0) instanceof TextView);

        // A long text stays trimmed, with its label, once the view is laid out.
        final ReadMoreLessTextView text = new ReadMoreLessTextView(a);
        // Twenty repeats make the text long enough to be trimmed.
        text.setText("Dlouhý popis pořadu. ".repeat(20));
        ((ViewGroup) a.findViewById(R.id.view_swap_content)).addView(text);
        // Runs the looper a second ahead so that the layout, and the trim done after it, take
        // place.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text.getText().toString().endsWith(a.getString(R.string.read_more)));
    }

    // --- helpers ---

    /** Starts the app and signs in from the schedule's menu. */
    private void signIn() throws Exception {
        // The start screen forwards to the schedule, whose intent is built; Host.signIn then logs
        // in from the schedule's overflow menu through the sign-in server with user id 42.
        Robolectric.buildActivity(ActivityMain.class).setup();
        Host.signIn(Host.start(Host.nextStarted()), servers.signIn, "jan@tv.cz", 42);
    }

    /** The programme in the plan's slot of the channel, days from today, as the schedule gets it. */
    private EProgrammeChannel programme(long channel, int days, int slot) throws Exception {
        // The id packs channel, day and slot: channel 1, epoch day 20000 and slot 13 give (100000
        // + 20000) × 100 + 13 = 12000013. The day is counted in the Europe/Prague zone, so days is
        // relative to the date there.
        final long id = (channel * 100_000L + LocalDate.now(ZoneId.of("Europe/Prague")).plusDays(days).toEpochDay()) * 100 + slot;
        try (InputStream in = new URL(servers.tv.url() + "/programmes/" + id).openStream()) {
            final JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The programme's embedded channel node is passed along with it, so the entity carries
            // its channel.
            return new EProgrammeChannel(json, EmbeddedParser.getEmbeddedNode(json, "tv:channel").get(0));
        }
    }

    /** Opens the detail as a schedule row does and waits for it. */
    private Activity detail(EProgrammeChannel programme) throws Exception {
        final Activity a = Host.start(ActToolbarFrag.getFragDetail(RuntimeEnvironment.getApplication(), programme));
        // The detail loads asynchronously, and its name on screen shows that the data has arrived.
        assertTrue(Host.idleUntil(() -> texts(a).contains(programme.name)));
        return a;
    }

    /**
     * Runs the main looper until no request is under way and nothing waits on the looper. The
     * requests go through the worker's client (the one of the first application it served).
     */
    private static void settle() throws Exception {
        // The worker's private OkHttp client is read by reflection so its dispatcher can be
        // watched.
        final Field client = Worker.class.getDeclaredField("client");
        client.setAccessible(true);
        final Dispatcher requests = ((OkHttpClient) client.get(Worker.get())).dispatcher();
        // Both call counts must be zero and the looper idle at the same moment, so a callback that
        // starts another request keeps the wait going.
        assertTrue(Host.idleUntil(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0 && shadowOf(getMainLooper()).isIdle()));
    }

    private RecyclerView myShows() throws Exception {
        final Activity a = Host.start(ActToolbarFrag.getFragMyShows(RuntimeEnvironment.getApplication()));
        final RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits until the adapter is set and the first row is bound; an empty list times out after
        // about ten seconds and fails the assertion.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    private static Toolbar toolbar(Activity a) {
        return a.findViewById(R.id.act_tool_toolbar);
    }

    private static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    private static AlertDialog openDialog(Activity a) throws InterruptedException {
        // The dialog shown before the action is remembered, so the wait ends only on a new dialog
        // that is showing; a programme on air shows none, and this helper then fails.
        final AlertDialog before = latestDialog();
        toolbar(a).getMenu().performIdentifierAction(R.id.action_subscribe, 0);
        assertTrue(Host.idleUntil(() -> latestDialog() != before && latestDialog().isShowing()));
        return latestDialog();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean isChecked(AlertDialog dialog, int id) {
        return ((CompoundButton) dialog.findViewById(id)).isChecked();
    }

    private static void assertStar(Activity a, int icon) throws InterruptedException {
        final MenuItem star = toolbar(a).getMenu().findItem(R.id.action_subscribe);
        // Compares the resource the icon was created from, polling because the icon changes only
        // after the server answers.
        assertTrue("star " + a.getResources().getResourceEntryName(icon),
                Host.idleUntil(() -> star.getIcon() != null && shadowOf(star.getIcon()).getCreatedFromResId() == icon));
    }
}
