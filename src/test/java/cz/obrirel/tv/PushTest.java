/*
 * Tests that act as the push host by calling FCMService's onNewToken and onMessageReceived
 * directly on a service built by Robolectric, then check what reaches the TV server's tokens map
 * and the NotificationManager shadow. setUp fixes ANDROID_ID (the key that tokens are filed under)
 * and stores account 42 as the signed-in user, so a message's szn_rus_id decides whether it
 * notifies. message builds the data payload from a programme's self link, and the tests then wait
 * with Host.idleUntil because the service fetches the programme and posts asynchronously.
 */
package cz.obrirel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.firebase.messaging.RemoteMessage;

import cz.obrirel.auth.SznUser;
import cz.obrirel.tv.net.fcm.FCMService;
import cz.obrirel.tv.schedule.column.ActColumn;
import cz.obrirel.tv.utils.HelperLibAuth;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push notifications against the stand-in TV API: the test plays the push host,
 * handing FCMService a new token or a message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * This class passes false to the rule, unlike LoginTest; the user is stored directly with
     * HelperLibAuth.toSP rather than through a login.
     */
    @Rule
    public final Host.Servers servers = new Host.Servers(false);

    /**
     * The Robolectric application is used as the context for settings, the notification service
     * and the service's channel id.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The registration posted by onNewToken is stored on the server under this id, which the
        // token test reads back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        notifications = app.getSystemService(NotificationManager.class);
        // signed in as account 42
        HelperLibAuth.toSP(app, new SznUser("jan@tv.cz", 42));
    }

    @Test
    public void newTokenRegistersTheDeviceAtTheApi() throws Exception {
        // The token is posted asynchronously, so the check waits until the server holds an entry
        // for "device-1".
        Robolectric.setupService(FCMService.class).onNewToken("token-1");

        assertTrue(Host.idleUntil(() -> servers.tv.tokens.containsKey("device-1")));
        final JSONObject posted = servers.tv.tokens.get("device-1");
        assertEquals("token-1", posted.getString("token"));
        // The body also names the push provider and a push_config certificate, both checked as
        // fixed values.
        assertEquals("gcm", posted.getString("provider"));
        assertEquals("default", posted.getJSONObject("push_config").getString("certificateName"));
    }

    @Test
    public void messageForTheSignedInUserNotifiesAndTheTapOpensTheDetail() throws Exception {
        // A programme on channel 2 three hours ahead (epoch seconds + 10800), whose link the
        // message carries.
        final JSONObject programme = Host.playing(servers.tv, 2, System.currentTimeMillis() / 1000 + 3 * 3600);

        Robolectric.setupService(FCMService.class).onMessageReceived(message("42", programme, "Starts in 15 minutes"));

        // Exactly one notification must appear; the service fetches the programme before posting
        // it.
        assertTrue(Host.idleUntil(() -> shadowOf(notifications).size() == 1));
        final Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Starts in 15 minutes", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification must be posted on the application's own notification channel.
        assertEquals(((ApplicationTV) app).getChannelId(), notification.getChannelId());
        // The PendingIntent's saved intent is started by hand, standing in for the user's tap.
        final Activity detail = Host.start(shadowOf(notification.contentIntent).getSavedIntent());
        final String name = programme.getString("name");
        assertTrue(name + " on screen", Host.idleUntil(() -> Host.texts(detail.getWindow().getDecorView()).contains(name)));

        // Back from that detail goes to the schedule
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the detail and starts the column schedule, so the user does not leave the
        // app.
        assertTrue(detail.isFinishing());
        assertEquals(ActColumn.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void messageForAnotherAccountShowsNothing() throws Exception {
        final JSONObject programme = Host.playing(servers.tv, 2, System.currentTimeMillis() / 1000 + 3 * 3600);

        // Account 7 differs from the signed-in 42.
        Robolectric.setupService(FCMService.class).onMessageReceived(message("7", programme, "For someone else"));
        // a message with no account id is ignored as well
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage.Builder("tv@push")
                .addData("szn_message", "For nobody").build());

        // Waits in case a notification would appear; the wait is bounded and its result is
        // ignored, and the empty list is asserted next.
        Host.idleUntil(() -> shadowOf(notifications).size() > 0);
        assertEquals(List.of(), shadowOf(notifications).getAllNotifications());
    }

    @Test
    public void aLaterMessageWhoseProgrammeFailsLeavesTheEarlierNotificationAlone() throws Exception {
        final JSONObject programme = Host.playing(servers.tv, 2, System.currentTimeMillis() / 1000 + 3 * 3600);
        final FCMService service = Robolectric.setupService(FCMService.class);
        service.onMessageReceived(message("42", programme, "Starts in 15 minutes"));
        assertTrue(Host.idleUntil(() -> shadowOf(notifications).size() == 1));

        // From here the TV server answers 500 to requests matching "/programmes/", so the second
        // message cannot load its programme.
        servers.tv.only = "/programmes/";
        servers.tv.failWith = 500;
        service.onMessageReceived(message("42", programme, "Starts in 5 minutes"));

        // Waits for the text to change, which must not happen; the assertion after it confirms
        // that the earlier notification still stands.
        Host.idleUntil(() -> !"Starts in 15 minutes".equals(text(shadowOf(notifications).getAllNotifications().get(0))));
        assertEquals("Starts in 15 minutes", text(shadowOf(notifications).getAllNotifications().get(0)));
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * The account goes in szn_rus_id, the programme's _links.self.href in szn_programme_link, and
     * the shown text in szn_message.
     */
    private static RemoteMessage message(String account, JSONObject programme, String text) throws Exception {
        return new RemoteMessage.Builder("tv@push").addData("szn_rus_id", account)
                .addData("szn_programme_link", programme.getJSONObject("_links").getJSONObject("self").getString("href"))
                .addData("szn_message", text).build();
    }
}
