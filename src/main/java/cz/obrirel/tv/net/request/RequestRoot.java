/*
 * Fetches the API root document as an ERoot. Among these requests it is the only one whose path
 * depends on neither ApplicationTV.root nor a link it was given, because the path comes from the
 * fixed HalLink.ROOT.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.entity.ERoot;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONObject;

public final class RequestRoot extends Request<ERoot> {

    public RequestRoot(Worker.IWorkerResponse callback, Context context) {
        super(callback, context );
    }

    @Override
    public ERoot getEntity(JSONObject json) {
        return new ERoot(json);
    }

    @Override
    protected String buildMethod( Map<String, Object> params) {
        // Parameters are ignored, so the path is always the same.
        return HalLink.ROOT.getUrl();
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

}
