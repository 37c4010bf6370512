/*
 * Fetches broadcast data as an EBroadCast. The path comes from the broadCast link of
 * ApplicationTV.root, filled in with this request's parameters, which are empty because this
 * request has no map constructor. ApplicationTV.root must be set before the path is built.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONObject;

public final class RequestBroadcast extends Request<EBroadCast> {

    public RequestBroadcast(Worker.IWorkerResponse callback, Context context) {
        super(callback, context);
    }

    @Override
    public EBroadCast getEntity(JSONObject json) {
        return new EBroadCast(json);
    }

    @Override
    protected String buildMethod(Map<String, Object> params) {
        return ApplicationTV.root.broadCast.getUrl(params);
    }

    @Override
    public int getHttpMethod() {
        // It uses the same method code as RequestRoot and RequestChannel.
        return 1;
    }

}
