/*
 * Registers a push token for this device. The body holds the base fields plus the token and a
 * push_config object. That object names the certificate and gives a data template.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.net.worker.Worker;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestNotificationPost extends RequestNotification {

    private static final String TAG = "___RNotifivationPost";
    private final String token;

    public RequestNotificationPost(Worker.IWorkerResponse callback, Context context, String token) {
        super(callback, context );

        this.token = token;
    }

    @Override
    public JSONObject getNonGetData() throws JSONException {
        JSONObject json = super.getNonGetData();
        json.put("token", token);
        // The config is rebuilt on every call to getNonGetData.
        json.put("push_config", buildConfig());

        return json;
    }

    private JSONObject buildConfig() throws JSONException {
        JSONObject config = new JSONObject();
        // Each key is new in this object, so accumulate stores a plain value, just as put would.
        config.accumulate("certificateName", "default");
        // The ${...} placeholders are sent literally; nothing in this class replaces them.
        config.accumulate("DATA", "${rus_id}${programme_link}${message}");

        return config;
    }

    @Override
    public int getHttpMethod() {
        return 2;
    }

}
