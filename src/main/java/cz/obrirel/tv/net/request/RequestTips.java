/*
 * Requests the tips for one day and parses the JSON answer as EScheduleTips, the same entity
 * search produces. The timestamp goes to the base class as the "timestamp" parameter, and
 * buildMethod expands the root's tvTipsLink with the parameters it receives.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EScheduleTips;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the tips for the day of the timestamp (epoch seconds).
 */
public final class RequestTips extends Request<EScheduleTips> {

    public RequestTips(Worker.IWorkerResponse callback, Context context, long timestamp) {
        // The long is boxed into the map, so unlike the search query it can never be null here.
        super(callback, context, Map.<String, Object>of("timestamp", timestamp));
    }

    @Override
    public EScheduleTips getEntity(JSONObject json) {
        return new EScheduleTips(json);
    }

    @Override
    protected String buildMethod(Map<String, Object> params) {
        return ApplicationTV.root.tvTipsLink.getUrl(params);
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
