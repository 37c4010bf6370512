/*
 * Sends a search query and parses the JSON answer as EScheduleTips. The query goes to the base
 * class as the "query" parameter, and buildMethod expands the root's search link with the
 * parameters it is given.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EScheduleTips;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONObject;

/**
 * Searches programmes by the query text.
 */
public final class RequestSearch extends Request<EScheduleTips> {

    public RequestSearch(String query, Worker.IWorkerResponse callback, Context context) {
        // Map.of rejects null values, so a null query throws NullPointerException here.
        super(callback, context, Map.<String, Object>of("query", query));
    }

    @Override
    public EScheduleTips getEntity(JSONObject json) {
        return new EScheduleTips(json);
    }

    @Override
    protected String buildMethod(Map<String, Object> params) {
        return ApplicationTV.root.search.getUrl(params);
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
