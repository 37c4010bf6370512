/*
 * Removes this device's push registration. The body sent is the base fields, provider and
 * device_id, plus a fixed certificate name.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.net.worker.Worker;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestNotificationDelete extends RequestNotification {

    private static final String TAG = "___RNotificationDele";

    public RequestNotificationDelete(Worker.IWorkerResponse callback, Context context) {
        super(callback, context);
    }

    @Override
    public JSONObject getNonGetData() throws JSONException {
        JSONObject json = super.getNonGetData();
        json.put("push_certificate_name", "default");

        return json;
    }

    @Override
    public int getHttpMethod() {
        // It shares its method code with RequestProgrammeSubscribedDelete.
        return 4;
    }
}
