/*
 * onCreate builds the shared certificate-aware OkHttp client, initialises Firebase, migrates
 * stored data and starts the stats. Every API call goes through send, which records the request's
 * callback in a weak map. send dispatches at once when the static root is loaded. Otherwise it
 * parks the request and issues a single root request, whose callback hands everything to rootDone.
 * The callback classes hold the application weakly, and the user callback stores the fetched user
 * on it.
 */
package cz.obrirel.tv;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import cz.obrirel.stats.wastatsclient.WAConfig;
import cz.obrirel.tv.certificate.TrustCaManager;
import cz.obrirel.tv.net.entity.EDummy;
import cz.obrirel.tv.net.entity.ERoot;
import cz.obrirel.tv.net.entity.EUser;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.request.RequestNotificationDelete;
import cz.obrirel.tv.net.request.RequestNotificationPost;
import cz.obrirel.tv.net.request.RequestRoot;
import cz.obrirel.tv.net.worker.Worker;
import cz.obrirel.tv.stats.HelperTVStat;
import cz.obrirel.tv.utils.HelperMigration;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: builds the HTTP client, migrates stored data, starts the stats, and sends
 * requests once the API root is loaded. Requests sent before that wait in rootQueue.
 */
public class ApplicationTV extends Application {

    private static final String TAG = "___ApplicationTV";
    private static final String CHANNEL_ID = "tv_programmes";

    /**
     * Static so that requests can build their URLs from it; it stays null until a root load
     * succeeds. A failed load leaves it null, so the next send tries again.
     */
    public static ERoot root;
    public static OkHttpClient certEnabledOkHttpClient;

    /**
     * Requests waiting for the root.
     */
    public final List<Request> rootQueue = new ArrayList<>();
    /**
     * Callbacks of sent requests (a request holds its callback weakly), kept while their request
     * lives: the worker drops the request with its reply.
     */
    public final Map<Request, Worker.IWorkerResponse> queue = new WeakHashMap<>();

    private EUser user;
    private Picasso picasso;

    @Override
    public void onCreate() {
        super.onCreate();

        // Built first in onCreate; picasso() hands this client to its downloader.
        certEnabledOkHttpClient = TrustCaManager.Companion.withCertificate(new OkHttpClient.Builder(), this).build();
        FirebaseApp.initializeApp(this);
        HelperMigration.migrate(this);
        HelperTVStat.with(this, new WAConfig("tvprogram"));
    }

    /**
     * The app's one image loader, downloading through the shared OkHttp client; built on first use.
     */
    public static Picasso picasso(final Context context) {
        // The loader is cached on the Application instance, so every context of the app shares
        // one.
        final ApplicationTV app = (ApplicationTV) context.getApplicationContext();
        if (app.picasso == null) {
            app.picasso = new Picasso.Builder(app).downloader(new OkHttp3Downloader(certEnabledOkHttpClient)).build();
        }
        return app.picasso;
    }

    /**
     * Sends the request, first loading the root when it is not there yet.
     */
    public void send(Worker.IWorkerResponse callback, Request request) {
        // The callback is stored before either branch so that rootDone can find it for parked
        // requests.
        queue.put(request, callback);
        if (root != null) {
            Worker.get().sendRequest(request);
            return;
        }
        rootQueue.add(request);
        // Only the first parked request starts a root load. Example: three sends before the root
        // arrives queue three requests but issue one root request.
        if (rootQueue.size() == 1) {
            final CallbackRoot cb = new CallbackRoot(this);
            final RequestRoot requestRoot = new RequestRoot(cb, this);
            // Stored like any other request's callback, so the root callback stays reachable until
            // the reply.
            queue.put(requestRoot, cb);
            Worker.get().sendRequest(requestRoot);
        }
    }

    /**
     * Hands the waiting requests on once the root is loaded, or fails them with the root's error.
     */
    private void rootDone(ERoot loaded, int code, IOException e) {
        root = loaded;
        // The queue is copied and cleared before dispatch. A send made from a callback inside the
        // loop then starts a fresh queue, and the list being iterated does not change.
        final List<Request> waiting = new ArrayList<>(rootQueue);
        rootQueue.clear();
        for (Request request : waiting) {
            final Worker.IWorkerResponse callback = queue.get(request);
            // A request whose map entry has already gone is skipped silently.
            if (callback == null) continue;
            // An exception is checked first. Then a 4xx code goes to onClientError and any other
            // code goes to onServerError: 404/100 is 4, 503/100 is 5.
            if (loaded != null) Worker.get().sendRequest(request);
            else if (e != null) callback.fail(request, e);
            else if (code / 100 == 4) callback.onClientError(code);
            else callback.onServerError(code);
        }
    }

    public void fetchUser(IUser callback) {
        final CallbackUser cb = new CallbackUser(this, callback);
        // A null id list makes RequestUser a plain fetch, while patchUser passes ids to pick the
        // other method and a body.
        send(cb, new RequestUser(cb, this, null));
    }

    public void patchUser(IUser callback, List<Long> ids) {
        final CallbackUser cb = new CallbackUser(this, callback);
        send(cb, new RequestUser(cb, this, ids));
    }

    public void clearUser() {
        // Forgets the cached user only locally; nothing is sent.
        user = null;
    }

    /**
     * The user fetched last, or null.
     */
    public EUser getFetchedUser() {
        return user;
    }

    /**
     * The notification channel of the push notifications, created on first use.
     */
    public String getChannelId() {
        // Channels exist only from API 26 on, and creating one again with the same id does not
        // fail, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notifications_push_title), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }

    public void pushNotificationRegistration() {
        // The token arrives asynchronously. On success the String overload registers it; a failure
        // is only logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(this::pushNotificationRegistration)
                .addOnFailureListener(e -> Log.w(TAG, "no push token", e));
    }

    /**
     * Registers the device's push token (the messaging client's, or the new one FCMService gets).
     */
    public void pushNotificationRegistration(String token) {
        final CallbackPush cb = new CallbackPush(this);
        // CallbackPush keeps the inherited handlers, so the result is only logged.
        send(cb, new RequestNotificationPost(cb, this, token));
    }

    public void pushNotificationDeregistration() {
        final CallbackPush cb = new CallbackPush(this);
        send(cb, new RequestNotificationDelete(cb, this));
    }

    public interface IUser {
        void ok();

        void ko();
    }

    /**
     * Callback holding its receiver weakly: get() gives null once the receiver is gone.
     */
    public abstract static class WorkerApp<E, C> implements Worker.IWorkerResponse<E> {

        /**
         * Held weakly so that a pending request does not keep its receiver alive; subclasses check
         * get() before touching the receiver.
         */
        private final WeakReference<C> ref;

        protected WorkerApp(C c) {
            ref = new WeakReference<>(c);
        }

        public C get() {
            return ref.get();
        }

        /**
         * The defaults do nothing or log, and overriding subclasses call super to keep the
         * logging.
         */
        @Override
        public void onSuccess(E entity) {
        }

        @Override
        public void onServerError(int code) {
            Log.w(TAG, "server error " + code);
        }

        @Override
        public void onClientError(int code) {
            Log.w(TAG, "client error " + code);
        }

        @Override
        public void fail(Request<E> request, IOException e) {
            Log.w(TAG, "request failed", e);
        }
    }

    private static final class CallbackRoot extends WorkerApp<ERoot, ApplicationTV> {

        CallbackRoot(ApplicationTV app) {
            super(app);
        }

        @Override
        public void onSuccess(ERoot entity) {
            // The code is read only when loaded is null, so 200 here is never routed.
            if (get() != null) get().rootDone(entity, 200, null);
        }

        @Override
        public void onServerError(int code) {
            super.onServerError(code);
            if (get() != null) get().rootDone(null, code, null);
        }

        @Override
        public void onClientError(int code) {
            super.onClientError(code);
            if (get() != null) get().rootDone(null, code, null);
        }

        @Override
        public void fail(Request<ERoot> request, IOException e) {
            super.fail(request, e);
            // Code 0 stands for a transport failure, which rootDone routes by the exception.
            if (get() != null) get().rootDone(null, 0, e);
        }
    }

    /**
     * Keeps the user of a fetch or patch and reports it to the (strongly held) IUser.
     */
    private static final class CallbackUser extends WorkerApp<EUser, ApplicationTV> {

        private final IUser callback;

        CallbackUser(ApplicationTV app, IUser callback) {
            super(app);
            this.callback = callback;
        }

        @Override
        public void onSuccess(EUser entity) {
            // The user is stored only while the application is reachable, but the IUser hears ok
            // either way.
            if (get() != null) get().user = entity;
            callback.ok();
        }

        @Override
        public void onServerError(int code) {
            super.onServerError(code);
            callback.ko();
        }

        @Override
        public void onClientError(int code) {
            super.onClientError(code);
            callback.ko();
        }

        @Override
        public void fail(Request<EUser> request, IOException e) {
            super.fail(request, e);
            callback.ko();
        }
    }

    private static final class CallbackPush extends WorkerApp<EDummy, ApplicationTV> {

        CallbackPush(ApplicationTV app) {
            super(app);
        }
    }

    /**
     * GET of the root's tv:user link, or PATCH of its subscribed channels when ids are given.
     */
    private static final class RequestUser extends Request<EUser> {

        private final List<Long> ids;

        RequestUser(Worker.IWorkerResponse callback, Context context, List<Long> ids) {
            super(callback, context);
            this.ids = ids;
        }

        @Override
        public EUser getEntity(JSONObject json) {
            return new EUser(json, context.get());
        }

        @Override
        protected String buildMethod(Map<String, Object> params) {
            // Needs root set; send dispatches a request only once root is non-null.
            return root.user.getUrl(params);
        }

        @Override
        public int getHttpMethod() {
            // Null ids pick the first method code and a given list picks the second.
            return ids == null ? 1 : 5;
        }

        @Override
        public JSONObject getNonGetData() throws JSONException {
            return super.getNonGetData().put("subscribed_channels", new JSONArray(ids));
        }
    }
}
