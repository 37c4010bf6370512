/*
 * Receives Firebase push messages and turns each matching one into a system notification about a
 * programme. onMessageReceived checks that the message is addressed to the stored account, then
 * starts two requests at once: one for programme detail and one for broadcast data. Each callback
 * stores its result in the shared fields, and requestDone builds the notification only once the
 * message text and both results are present. The channel id used for notifications on newer
 * Android versions is read in onCreate, before any message arrives.
 */
package cz.obrirel.tv.net.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.net.entity.EProgrammeChannelDetail;
import cz.obrirel.tv.net.request.RequestBroadcast;
import cz.obrirel.tv.net.request.RequestProgrammeDetail;
import cz.obrirel.tv.utils.HelperSharedPref;

import java.math.BigInteger;
import java.util.Map;

public final class FCMService extends FirebaseMessagingService {

    private static final String TAG = "___GCMService";
    /**
     * This is a vibration pattern for devices below Android O: it starts with a pause and then
     * alternates, buzzing for 500 ms twice with 250 ms pauses. On Android O and later the
     * notification channel decides vibration instead.
     */
    private static final long[] VIBRATIONS = {250, 500, 250, 500, 250};
    /**
     * These fields are shared between onMessageReceived and both callbacks, and they hold the
     * state of the message being handled.
     */
    private String channelId, alert;
    private EProgrammeChannelDetail progDetail;
    private EBroadCast broadCast;

    @Override
    public void onCreate() {
        super.onCreate();
        channelId = ApplicationTV.class.cast(getApplication()).getChannelId();
    }

    @Override
    public void onNewToken(String s) {
        // Registration of the new token is delegated to the application whenever it changes.
        ApplicationTV.class.cast(getApplication()).pushNotificationRegistration(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        // Integer.MIN_VALUE is used as the default when no account id is stored. The comparison
        // below unboxes the parsed Integer, so the values themselves are compared. A non-numeric
        // szn_rus_id makes Integer.valueOf throw NumberFormatException.
        int szn_rus_id = HelperSharedPref.read(this, "SznUser701Plus", "accountId", Integer.valueOf(Integer.MIN_VALUE)).intValue();
        // Only messages addressed to the stored account are processed; one without an account id
        // is ignored.
        if (data.get("szn_rus_id") != null && szn_rus_id == Integer.valueOf(data.get("szn_rus_id"))) {
            if (data.containsKey("szn_programme_link") && data.containsKey("szn_message")) {
                alert = data.get("szn_message");
                // Results of an earlier message don't count for this one.
                progDetail = null;
                broadCast = null;
                ApplicationTV app = ApplicationTV.class.cast(getApplication());
                CallbackPD callbackPD = new CallbackPD(this);
                // The two requests run independently and may finish in either order; whichever
                // finishes last triggers the notification through requestDone.
                app.send(callbackPD, new RequestProgrammeDetail(data.get("szn_programme_link"), callbackPD, this));
                CallbackBroadcast callbackBroadcast = new CallbackBroadcast(this);
                app.send(callbackBroadcast, new RequestBroadcast(callbackBroadcast, this));
            }
        }
    }

    private void buildNotification(String message, EProgrammeChannelDetail detail, EBroadCast broadCast) {
        String title = getString(R.string.notifications_push_title);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Passing the id through BigInteger.intValue keeps only its low 32 bits. For example,
        // 4294967297 gives 1.
        int id = new BigInteger(Long.toString(detail.id)).intValue();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        Intent intent = ActToolbarFrag.getFragDetailFromPush(this, broadCast, detail);
        // The same int is used as the notification id, as the PendingIntent request code and as
        // the intent data. Setting the data keeps intents for different programmes distinct. A
        // later push for the same programme replaces the earlier notification and cancels its
        // pending intent.
        intent.setData(Uri.parse(String.valueOf(id)));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder;
        // From Android O on, a notification needs a channel id. Older versions use the constructor
        // without one and set vibration directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this);
            builder.setVibrate(VIBRATIONS);
        }
        builder.setSound(soundUri);
        builder.setSmallIcon(R.mipmap.logo_push);

        builder.setColorized(true);
        builder.setColor(ResourcesCompat.getColor(getResources(), R.color.blue0, getTheme()));

        builder.setContentTitle(title);
        builder.setStyle(bigTextStyle);

        builder.setAutoCancel(true);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notificationManagerCompat.notify(id, notification);
    }

    private void requestDone() {
        // All three values must be present, so an earlier result alone never posts a notification.
        if (alert != null && progDetail != null && broadCast != null)
            buildNotification(alert, progDetail, broadCast);
    }

    private static class CallbackBroadcast extends ApplicationTV.WorkerApp<EBroadCast, FCMService> {

        private CallbackBroadcast(FCMService fcmService) {
            super(fcmService);
        }

        @Override
        public void onSuccess(EBroadCast broadCast) {
            super.onSuccess(broadCast);

            FCMService service = get();
            // When the callback no longer yields a service, the result is dropped and no
            // notification is built.
            if (service == null)
                return;

            service.broadCast = broadCast;
            service.requestDone();
        }
    }

    private static class CallbackPD extends ApplicationTV.WorkerApp<EProgrammeChannelDetail, FCMService> {

        private CallbackPD(FCMService fcmService) {
            super(fcmService);
        }

        @Override
        public void onSuccess(EProgrammeChannelDetail programme) {
            super.onSuccess(programme);

            FCMService service = get();
            if (service == null)
                return;

            // This stores the detail and then tries to finish, just like CallbackBroadcast does
            // for the broadcast.
            service.progDetail = programme;
            service.requestDone();
        }
    }
}
