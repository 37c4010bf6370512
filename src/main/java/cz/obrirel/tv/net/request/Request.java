/*
 * This is the base for every API request. It pairs a result callback and a context with a map of
 * URL parameters. A subclass says how a JSON response becomes its entity type, how the path is
 * built from the parameters, which HTTP method code to use and, by overriding getNonGetData, what
 * body to send. getFullPath joins the API host with the path that getMethod builds, and
 * isAuthorized asks HelperLibAuth using the stored context.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.net.worker.Worker;
import cz.obrirel.tv.utils.HelperLibAuth;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request<E> {

    protected static final String TAG = "___RequestOK";
    /**
     * The callback and the context are both held weakly. After either is garbage-collected,
     * getCallback or context.get() returns null, and callers must allow for that.
     */
    private final WeakReference<Worker.IWorkerResponse> callback;
    private final Map<String, Object> args;
    public final WeakReference<Context> context;

    protected Request(Worker.IWorkerResponse callback, Context context, Map<String, Object> methodParams ) {
        if (callback != null) {
            this.callback = new WeakReference<>(callback);
        } else {
            // A request without a callback is rejected at construction, so a missing callback
            // fails early rather than when the response arrives.
            throw new IllegalArgumentException("Callback is required!!!");
        }
        args = methodParams;
        this.context = new WeakReference<>(context);
    }

    protected Request(Worker.IWorkerResponse callback, Context context) {
        // When a caller gives no parameters, a fresh empty map is used, so args is never null
        // here.
        this(callback, context, new HashMap<>());
    }

    public final Worker.IWorkerResponse<E> getCallback() {
        return callback.get();
    }

    public abstract E getEntity(JSONObject result);

    protected abstract String buildMethod(Map<String, Object> params);

    public abstract int getHttpMethod();

    public final String getFullPath() {
        // getMethod must return the path that follows the API host; the system property
        // tv.api.host points it elsewhere (e.g. at a local stand-in).
        return System.getProperty("tv.api.host", "https://api.tv.obrirel.cz") + getMethod();
    }

    public final String getMethod() {
        // The path is rebuilt from args on every call rather than cached.
        return buildMethod(args);
    }

    public final boolean isAuthorized() {
        return HelperLibAuth.isAuth(context.get());
    }

    /**
     * The default body is an empty object. Subclasses call super and add their own keys to it.
     */
    public JSONObject getNonGetData() throws JSONException {
        return new JSONObject();
    }
}
