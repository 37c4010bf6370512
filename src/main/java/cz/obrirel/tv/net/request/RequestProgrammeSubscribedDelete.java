/*
 * Removes a programme subscription at the given link. It sends the empty default body and uses the
 * same method code as RequestNotificationDelete.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.worker.Worker;

public class RequestProgrammeSubscribedDelete extends RequestProgrammeSubscribed {

    public RequestProgrammeSubscribedDelete(Worker.IWorkerResponse callback, Context context, HalLink link) {
        super(callback, context, link);
    }

    @Override
    public int getHttpMethod() {
        return 4;
    }

}
