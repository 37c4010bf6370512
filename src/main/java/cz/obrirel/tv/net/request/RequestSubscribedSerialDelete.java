package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.worker.Worker;

/**
 * Cancels the subscription of a serial through its tv:subscribed_serial link.
 */
public final class RequestSubscribedSerialDelete extends RequestProgrammeSubscribedDelete {

    public RequestSubscribedSerialDelete(HalLink link, Worker.IWorkerResponse callback, Context context) {
        super(callback, context, link);
    }
}
