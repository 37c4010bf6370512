package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.worker.Worker;

/**
 * Subscribes a serial through its tv:subscribed_serial link, with the same body as a programme.
 */
public final class RequestSubscribedSerialPost extends RequestProgrammeSubscribedPost {

    public RequestSubscribedSerialPost(Worker.IWorkerResponse callback, Context context, HalLink link,
                                       boolean email, boolean mobileApp, long notificationTimeAdvance) {
        super(callback, context, link, email, mobileApp, notificationTimeAdvance);
    }
}
