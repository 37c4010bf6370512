/*
 * Robolectric tests for the feedback activity. Each test opens it with the first action of the
 * default feedback section, fills in email, name and description, presses send and waits for a
 * toast. It then checks what the local FeedbackServer received. The server's url is put into a
 * system property before each test and removed after. reports() gives each received report as a
 * map from field name to byte values. One test expects a complete report and a finishing activity.
 * The other sends an empty description and expects no report, the failure toast and a form that
 * stays open with send enabled.
 */
package cz.obrirel.feedback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cz.obrirel.feedback.server.FeedbackServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRouteActivityTest {
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedbackServer();
        // Set before any activity is built; stopServer clears it before stopping the server.
        System.setProperty("cz.obrirel.feedback.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("cz.obrirel.feedback.url");
        server.stop();
    }

    /**
     * Returns once a toast appears or after 200 rounds of 50 ms, about 10 s; on timeout it returns
     * without failing and the toast assertions fail instead.
     */
    private FeedbackRouteActivity openAndSend(String description) throws InterruptedException {
        // The last argument, -1, is what the first test expects back as the user_id field "-1".
        Intent intent = FeedbackRouteActivity.getDefaultFeedbackSection(RuntimeEnvironment.getApplication(),
                "tvprogram", androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar, true, -1)
                .getActions().get(0);
        FeedbackRouteActivity activity = Robolectric.buildActivity(FeedbackRouteActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_email)).setText("viewer@example.org");
        ((EditText) activity.findViewById(R.id.feedback_name)).setText("Jana");
        ((EditText) activity.findViewById(R.id.feedback_description)).setText(description);
        activity.findViewById(R.id.feedback_send).performClick();
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            // The sleep gives the send work real time, and idle then runs main-thread tasks such
            // as showing the toast.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return activity;
    }

    private static String field(Map<String, List<byte[]>> report, String name) {
        // Takes the first value of the field and decodes it as UTF-8; a missing field throws
        // NullPointerException.
        return new String(report.get(name).get(0), StandardCharsets.UTF_8);
    }

    @Test
    public void filledFormSendsOneReportAndCloses() throws Exception {
        // Logged before the activity opens; the console log field is expected to hold it as tag,
        // colon and message.
        Slog.d("Schedule", "day 3 loaded");
        FeedbackRouteActivity activity = openAndSend("The EPG skips a day.");

        // Exactly one report, so a single press of send uploads once.
        assertEquals(1, server.reports().size());
        Map<String, List<byte[]>> report = server.reports().get(0);
        assertEquals("viewer@example.org", field(report, "user_email"));
        assertEquals("Jana", field(report, "user_name"));
        assertEquals("The EPG skips a day.", field(report, "description"));
        assertEquals("tvprogram", field(report, "app"));
        assertEquals("3.12.0", field(report, "app_version"));
        assertEquals("-1", field(report, "user_id"));
        assertTrue(field(report, "console_log").contains("Schedule: day 3 loaded"));
        assertTrue(field(report, "diagnostic_log").contains("App: cz.obrirel.tv 3.12.0"));
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorIsShownAndFormStaysOpen() throws Exception {
        // An empty description.
        FeedbackRouteActivity activity = openAndSend("");

        assertTrue(server.reports().isEmpty());
        assertEquals(activity.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The send button is enabled again after the failure, so the form can be sent once more.
        assertTrue(activity.findViewById(R.id.feedback_send).isEnabled());
    }
}
