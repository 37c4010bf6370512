/*
 * Fetches one channel's schedule. The path comes from that channel's link filled with the caller's
 * parameters, and the response becomes an ESchedule tied to the same channel. The channel is kept
 * for building both the path and the result, so it must not be null.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.net.entity.EChannel;
import cz.obrirel.tv.net.entity.ESchedule;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONObject;

public final class RequestChannel extends Request<ESchedule> {

    private static final String TAG = "___RequestChannel";
    private final EChannel channel;

    public RequestChannel(Worker.IWorkerResponse callback, Context context, EChannel channel, Map<String, Object> arg) {
        super(callback, context, arg);
        this.channel = channel;
    }

    @Override
    public ESchedule getEntity(JSONObject json) {
        // The channel goes into the result so that the schedule knows which channel it belongs to.
        return new ESchedule(json, channel);
    }

    @Override
    protected String buildMethod(Map<String, Object> params) {
        return channel.link.getUrl(params);
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
