// Stand-in for the remote killswitch service (the real one can't be had here): plain, it only logs
// and always lets the app run.
package cz.obrirel.killswitch;

import android.content.Context;
import android.util.Log;

public final class Killswitch {

    private Killswitch() {
    }

    public static void init(Context context, String appId) {
        Log.d("Killswitch", "init " + appId + ": app allowed to run");
    }
}
