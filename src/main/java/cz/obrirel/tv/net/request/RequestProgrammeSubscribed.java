/*
 * This is the shared base for requests on a subscribed programme at a given link. Each one parses
 * its response into an ESubscribedProgramme. Subclasses only choose the HTTP method code and, if
 * needed, a body. The class is package-private, so only subclasses in this package can extend it.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.entity.ESubscribedProgramme;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONObject;

abstract class RequestProgrammeSubscribed extends Request<ESubscribedProgramme> {

    private final HalLink link;

    RequestProgrammeSubscribed(Worker.IWorkerResponse callback, Context context, HalLink link) {
        super(callback, context);

        this.link = link;
    }

    @Override
    public ESubscribedProgramme getEntity(JSONObject json) {
        return new ESubscribedProgramme(json);
    }

    @Override
    protected String buildMethod(Map<String, Object> params) {
        // The link must be non-null, since every path is built from it.
        return link.getUrl(params);
    }
}
