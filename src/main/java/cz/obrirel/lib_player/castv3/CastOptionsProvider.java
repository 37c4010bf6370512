/*
 * Supplies the Cast framework with its options: a receiver application id and a media notification
 * that carries play/pause-toggle and stop-casting actions. getCastOptions builds the notification
 * options, wraps them in media options and sets both on the returned CastOptions.
 */
package cz.obrirel.lib_player.castv3;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // The indices below point into this list, so toggle (0) and stop (1) both appear in the
        // compact notification; if the list order changes, the indices must change with it.
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        buttonActions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");
        // both actions are shown in the compact notification view
        int[] compatButtonActionsIndices = new int[]{0, 1};

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId("CC1AD845")
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null is returned, so no session providers beyond the Cast one are offered.
        return null;
    }
}
