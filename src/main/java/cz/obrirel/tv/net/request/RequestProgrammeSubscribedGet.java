/*
 * Reads a programme subscription from the given link. Unlike its sibling classes, it takes the
 * link as the first constructor argument.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.worker.Worker;

public class RequestProgrammeSubscribedGet extends RequestProgrammeSubscribed {

    public RequestProgrammeSubscribedGet(HalLink link, Worker.IWorkerResponse callback, Context context) {
        super(callback, context, link);
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
