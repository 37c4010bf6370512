/*
 * Merges the subscription state returned for one batch of programme ids into the activity's
 * subscribedFlags and may ask the activity to recheck subscriptions.
 */
package cz.obrirel.tv.schedule;

import androidx.collection.ArrayMap;

import cz.obrirel.tv.net.entity.ESubscribedProgramme;
import cz.obrirel.tv.net.entity.ESubscribedProgrammes;
import cz.obrirel.tv.widget.ViewSwap;

import java.util.List;
import java.util.Map;

public final class SubscribedResponse extends ScheduleResponse<ESubscribedProgrammes, ActSchedule> {

    private static final String TAG = String.format("%s %s", ScheduleResponse.TAG, "CBSubscribed");

    /**
     * Ids of this batch in request order, used to key a positional response.
     */
    private final List<Long> ids;

    public SubscribedResponse(ActSchedule activity, ViewSwap view, List<Long> ids) {
        super(activity, view);
        this.ids = ids;
    }

    /**
     * Ignored when the activity is gone or the response is null. A non-empty keyed map is used as
     * it is; otherwise the plain list must match the requested ids in length, or
     * IllegalArgumentException is thrown, and entries are paired by position.
     */
    @Override
    public void onSuccess(ESubscribedProgrammes response) {
        ActSchedule cxt = this.cxt.get();
        if (cxt != null && response != null){

            Map<Long, ESubscribedProgramme> updated =
                    response.map != null && !response.map.isEmpty() ? response.map : null;

            if (updated == null) {
                // Fallback: pair the plain programme list with the requested ids by position
                if (response.subscribedProgrammes == null || response.subscribedProgrammes.size() != ids.size()) {
                    throw new IllegalArgumentException();
                }

                updated = new ArrayMap<>();
                for (int i = 0; i < ids.size() && i < response.subscribedProgrammes.size(); i++) {
                    updated.put(ids.get(i), response.subscribedProgrammes.get(i));
                }
            }
            cxt.subscribedFlags.putAll(updated);

            // Only a batch smaller than SUBSCRIBED_MAX_COUNT triggers checkSubscribed. For 80 ids
            // sent as 36, 36 and 8, the 8-entry response triggers it when each id has one entry.
            if (updated.size() < ActSchedule.SUBSCRIBED_MAX_COUNT) {
                cxt.checkSubscribed();
            }
        }
    }
}
