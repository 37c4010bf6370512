/*
 * Requests the user's programmes from a link the caller supplies rather than from the root, and
 * parses the JSON answer as EScheduleTips, like search and tips.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.entity.EScheduleTips;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the user's programmes from the user's tv:user_programmes link.
 */
public final class RequestUsersPrograms extends Request<EScheduleTips> {

    private final HalLink link;

    public RequestUsersPrograms(HalLink link, Worker.IWorkerResponse callback, Context context) {
        // Calls the base constructor without a parameter map, unlike the search and tips requests.
        super(callback, context);
        this.link = link;
    }

    @Override
    public EScheduleTips getEntity(JSONObject json) {
        return new EScheduleTips(json);
    }

    @Override
    protected String buildMethod(Map<String, Object> params) {
        // The stored link is expanded here, so the caller decides which user's programmes are
        // fetched.
        return link.getUrl(params);
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
