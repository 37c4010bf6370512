/*
 * This is the shared base for requests that register or remove this device for push messages at
 * the register link of ApplicationTV.root. The body always carries the provider and the device id,
 * and subclasses add their own fields and pick the HTTP method code. The response becomes an
 * EDummy.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;
import android.provider.Settings;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EDummy;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestNotification extends Request<EDummy> {

    protected static final String TAG = "___RequestNotification";
    private final String deviceId;

    protected RequestNotification(Worker.IWorkerResponse callback, Context context) {
        super(callback, context);

        // The context is used directly here, so it must be non-null at construction. The device id
        // is read only once, here.
        deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public EDummy getEntity(JSONObject result) {
        return new EDummy(result);
    }

    @Override
    public JSONObject getNonGetData() throws JSONException {
        JSONObject json = super.getNonGetData();
        json.put("provider", "gcm");
        json.put("device_id", deviceId);

        return json;
    }

    @Override
    protected String buildMethod(Map params) {
        // The parameter map is ignored, and the register link is used without parameters.
        return ApplicationTV.root.register.getUrl();
    }
}
