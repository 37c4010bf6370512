package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EChannel;
import cz.obrirel.tv.net.entity.ESchedules;
import cz.obrirel.tv.net.worker.Worker;
import cz.obrirel.tv.utils.rx.RX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the schedules of several channels for one time window. The type (NOW, TWENTY or ALL),
 * day and channel order are handed to ESchedules along with the JSON.
 */
public final class RequestSchedules extends Request<ESchedules> {

    private final int type;
    private final int day;
    private final List<EChannel> channels;

    public RequestSchedules(Worker.IWorkerResponse callback, Context context, Map<String, Object> args,
                            int type, int day, List<EChannel> channels) {
        super(callback, context, args);
        this.type = type;
        this.day = day;
        this.channels = channels;
    }

    @Override
    public ESchedules getEntity(JSONObject json) {
        return new ESchedules(json, type, day, channels);
    }

    @Override
    protected String buildMethod(Map<String, Object> params) {
        final Map<String, Object> args = new HashMap<>(params);
        args.put("channels", RX.map(channels, c -> c.id));
        return ApplicationTV.root.schedule.getUrl(args);
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
