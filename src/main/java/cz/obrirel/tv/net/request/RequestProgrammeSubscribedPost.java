/*
 * Creates a programme subscription at the given link. Its body holds the two delivery flags and
 * the notification advance value.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.worker.Worker;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestProgrammeSubscribedPost extends RequestProgrammeSubscribed {

    private static final String NOTIFICATION_TIME_ADVANCE = "notification_time_advance", EMAIL = "email",
            MOBILE_APP = "mobile_app";
    private final boolean mobileApp, email;
    private final long notificationTimeAdvance;

    public RequestProgrammeSubscribedPost(Worker.IWorkerResponse callback, Context context,
                                          HalLink link, boolean email, boolean mobileApp,
                                          long notificationTimeAdvance) {
        super(callback, context, link );

        this.email = email;
        this.mobileApp = mobileApp;
        this.notificationTimeAdvance = notificationTimeAdvance;
    }

    @Override
    public JSONObject getNonGetData() throws JSONException {
        // JSONObject.put returns the same object, so the calls chain onto the base body. For
        // example, email true, mobileApp false and advance 600 give
        // {"email":true,"mobile_app":false,"notification_time_advance":600}.
        return super.getNonGetData()
                .put(EMAIL, email)
                .put(MOBILE_APP, mobileApp)
                .put(NOTIFICATION_TIME_ADVANCE, notificationTimeAdvance);
    }

    @Override
    public int getHttpMethod() {
        return 2;
    }
}
