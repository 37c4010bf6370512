/*
 * Robolectric tests of the app's start screen against a local TV API server that the Servers rule
 * starts for each test. A good start forwards to the schedule column activity with the default
 * channel config loaded. An HTTP 500, or a 502 HTML page that is not JSON, leaves the start screen
 * in its error state, and the retry button loads again. HTTP replies arrive on other threads and
 * reach the app only while the paused main looper runs, so each check polls through
 * Host.idleUntil.
 */
package cz.obrirel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cz.obrirel.tv.activity.ActivityMain;
import cz.obrirel.tv.schedule.column.ActColumn;
import cz.obrirel.tv.widget.ViewSwap;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * False starts only the TV API server, with no sign-in server; the rule also clears
     * ApplicationTV.root, so each test loads the root from scratch.
     */
    @Rule
    public final Host.Servers servers = new Host.Servers(false);

    @Test
    public void startLoadsRootAndChannelsAndShowsTheDefaultChannelsProgrammesNow() throws Exception {
        // setup() takes the activity to resumed, but its load completes only while
        // Host.nextStarted below runs the looper.
        Robolectric.buildActivity(ActivityMain.class).setup();

        final Intent next = Host.nextStarted();
        assertEquals(ActColumn.class.getName(), next.getComponent().getClassName());
        // By the time the column is requested, the root answer is parsed into ApplicationTV.root
        // with the default channels in this order.
        assertEquals(List.of(1L, 2L, 3L), ApplicationTV.root.defaultConfig.getIds());

        final Activity column = Host.start(next);
        // The expected names are fetched from the same server for the current second, so they
        // match whatever it plans at test time.
        final List<String> playing = playingNow(1, 2, 3);
        // The column loads its schedule asynchronously, so the check polls until all three names
        // are on screen.
        assertTrue(playing + " on screen", Host.idleUntil(() -> Host.texts(column.getWindow().getDecorView()).containsAll(playing)));
    }

    @Test
    public void serverErrorShowsTheErrorStateAndRetryLoadsAgain() throws Exception {
        // Every answer of the server fails with 500 until this is reset below.
        servers.tv.failWith = 500;
        final ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(Host.idleUntil(() -> controller.get().root.getCurrent() == ViewSwap.IState.ERROR));
        assertTrue(controller.get().findViewById(R.id.vs_er_button).isShown());

        // Cleared before the click so the retried load succeeds and forwards to the column.
        servers.tv.failWith = 0;
        controller.get().findViewById(R.id.vs_er_button).performClick();

        final Intent next = Host.nextStarted();
        assertEquals(ActColumn.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anErrorPageThatIsNoJsonShowsTheErrorState() throws Exception {
        // A second server on a free loopback port answers every path with an HTML 502 page, so the
        // app receives a body that is not JSON.
        final HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", ex -> {
            final byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(502, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        gateway.start();
        // Overrides the host the Servers rule set for this test; the rule clears the property
        // afterwards.
        System.setProperty("tv.api.host", "http://127.0.0.1:" + gateway.getAddress().getPort());
        try {
            final ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
            assertTrue(Host.idleUntil(() -> controller.get().root.getCurrent() == ViewSwap.IState.ERROR));
            assertTrue(controller.get().findViewById(R.id.vs_er_button).isShown());
        } finally {
            // Stopped even when an assertion fails, so the port does not stay bound.
            gateway.stop(0);
        }
    }

    /** Names of the programmes the stand-in says are playing now on the channels. */
    private List<String> playingNow(long... channels) throws IOException, org.json.JSONException {
        // Epoch seconds, matching the schedule query; the one-second window asks for the programme
        // on air at this moment.
        final long now = System.currentTimeMillis() / 1000;
        final List<String> names = new ArrayList<>();
        for (long channel : channels) {
            try (InputStream in = new URL(servers.tv.url() + "/channels/" + channel + "/schedule?timestamp_from=" + now + "&timestamp_to=" + (now + 1)).openStream()) {
                final JSONArray programmes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("_embedded").getJSONArray("tv:programme");
                // The first programme in the window is taken as the one playing; a channel with
                // none in the window makes getJSONObject(0) throw JSONException.
                names.add(programmes.getJSONObject(0).getString("name"));
            }
        }
        return names;
    }
}
