/*
 * Builds a multipart form from a Report and posts it with OkHttp, then tells a listener whether it
 * worked. runTask logs the report fields, takes the target URL from a system property with a fixed
 * default, calls call(), and turns a true result into onRequestSuccess and a false result,
 * IOException or JSONException into onRequestFail. call() adds the text fields, three log files
 * and one part per screenshot, then sends the request with fixed Accept headers. Only HTTP status
 * 200 counts as success. The request runs on the calling thread, so runTask needs a background
 * thread on Android.
 */
package cz.obrirel.feedback;

import android.content.Context;

import cz.obrirel.feedback.image.Attachment;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Sends a feedback report to the backend as a multipart form.
 */
class FeedbackTask {
    private static final String ACCEPT_HEADER = "application/json;version=1";
    private static final String ACCEPT_LANGUAGE_HEADER = "cs";
    private static final String API_VERSION = "1";
    /**
     * One client per task instance, so connections are not shared between tasks.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private IResonseListener mListener;
    /**
     * Held weakly so a pending task does not keep the Context alive; each getData call reads it
     * again through get().
     */
    private WeakReference<Context> mContextRef;

    FeedbackTask(final IResonseListener listener, final Context c) {
        super();
        this.mListener = listener;
        this.mContextRef = new WeakReference<>(c);
    }

    void runTask(Report report) {
        try {
            Slog.d(getClass().getName(), "Calling feedback " + report.getEmail() + ","
                    + report.getAppVersion() + "," + report.getUserId() + "," + report.getApp()
                    + "," + report.getDescription());
            // Setting the system property with this key redirects every report to another endpoint
            // without code changes.
            final boolean result = call(System.getProperty("cz.obrirel.feedback.url",
                    "https://api.feedback-service.example/send_feedback"), report);
            if (result) {
                mListener.onRequestSuccess();
            } else {
                mListener.onRequestFail();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Slog.d(getClass().getName(), e.getMessage());
            mListener.onRequestFail();
        }
    }


    private boolean call(String url, final Report report) throws IOException, JSONException {
        boolean result;

        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(MultipartBody.Part.createFormData("user_email", report.getEmail()))
                .addPart(MultipartBody.Part.createFormData("user_name", report.getName()))
                .addPart(MultipartBody.Part.createFormData("app_version", report.getAppVersion()))
                .addPart(MultipartBody.Part.createFormData("user_id", report.getUserId()))
                .addPart(MultipartBody.Part.createFormData("description", report.getDescription()))
                .addPart(MultipartBody.Part.createFormData("app", report.getApp()))
                .addFormDataPart("console_log", "console_log", RequestBody.create(MediaType.parse("application/octet-stream"), report.getSlog().getData(mContextRef.get())))
                .addFormDataPart("diagnostic_log", "diagnostic_log", RequestBody.create(MediaType.parse("application/octet-stream"), report.getDeviceInfo().getData(mContextRef.get())))
                .addFormDataPart("device_log", "device_log", RequestBody.create(MediaType.parse("application/octet-stream"), report.getDeviceLog().getData(mContextRef.get())));

        // Counter used only to give each screenshot a distinct file name: screenshot0,
        // screenshot1, and so on.
        int i = 0;
        for(Attachment a : report.getScreenshots()){
            // All screenshots share the field name "screenshot[]" and are sent as image/jpeg
            // whatever their content.
            body.addFormDataPart("screenshot[]", "screenshot"+i, RequestBody.create(MediaType.parse("image/jpeg"), a.getData(mContextRef.get())));
            i++;
        }

        Request request = new Request.Builder()
                .url(url)
                .post(body.build())
                .header("Accept", ACCEPT_HEADER)
                .header("Accept-Language", ACCEPT_LANGUAGE_HEADER)
                .build();

        // execute() blocks until the response headers arrive or an IOException is thrown.
        final Response response = mClient.newCall(request).execute();
        // Any other code counts as failure, including other 2xx codes such as 201.
        if(response.code()==200){
            result = true;
        }else{
            result = false;
        }
        // Closing releases the connection back to the client. If execute throws, there is no
        // response to close.
        response.close();

        return result;
    }

    /**
     * Callback for the outcome of runTask; exactly one method is invoked per run on the normal
     * paths.
     */
    interface IResonseListener {

        void onRequestSuccess();

        void onRequestFail();

    }
}
