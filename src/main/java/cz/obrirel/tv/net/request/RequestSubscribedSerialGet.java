package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.worker.Worker;

/**
 * Fetches the subscription of a serial from its tv:subscribed_serial link.
 */
public final class RequestSubscribedSerialGet extends RequestProgrammeSubscribedGet {

    public RequestSubscribedSerialGet(HalLink link, Worker.IWorkerResponse callback, Context context) {
        super(link, callback, context);
    }
}
