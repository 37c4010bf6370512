package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.ESubscribedProgrammes;
import cz.obrirel.tv.net.worker.Worker;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the subscription state of the given programmes; the answer is mapped onto the ids in
 * the order they were sent.
 */
public final class RequestSubscribedProgrammes extends Request<ESubscribedProgrammes> {

    private final List<Long> ids;

    public RequestSubscribedProgrammes(Worker.IWorkerResponse callback, Context context, List<Long> ids) {
        super(callback, context, Map.<String, Object>of("ids", ids));
        this.ids = ids;
    }

    @Override
    public ESubscribedProgrammes getEntity(JSONObject json) {
        return new ESubscribedProgrammes(json, ids);
    }

    @Override
    protected String buildMethod(Map<String, Object> params) {
        return ApplicationTV.root.subscribedProgrammes.getUrl(params);
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
