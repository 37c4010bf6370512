/*
 * Timeline adapter: a leading space item one grid unit wide, followed by one ViewGridTimelineLabel
 * per formatted time string. Each label is sized to the step's width in minutes.
 */
package cz.obrirel.tv.schedule.grid.recycler.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cz.obrirel.tv.schedule.grid.manager.ManagerRecycler;
import cz.obrirel.tv.schedule.grid.recycler.holder.VHTimelineLabel;
import cz.obrirel.tv.schedule.grid.widget.ViewGridTimelineLabel;

import java.util.List;

import org.joda.time.Minutes;

/**
 * ATimeline.java
 * Is responsible for timeline labels binding to {@link VHTimelineLabel} view holder.
 */

public final class ATimeline extends AVirtualSpace<String, VHTimelineLabel> {

    private final int   size;
    private final Minutes step;

    public ATimeline(final List<String> labels, final int size, final Minutes step) {

        super(labels);

        this.size = size;
        this.step = step;

    }

    // <editor-fold desc="> Abstract implementation">
    @Override
    protected int getSpaceSize() {

        return this.size;

    }

    @Override
    protected int getSpaceCount() {

        return 1;

    }

    @Override
    protected int getType() {

        return ManagerRecycler.VHType.TIMELINE_LABEL;

    }

    @Override
    protected VHTimelineLabel getHolder(final ViewGroup parent, final int type) {

        final Context ctx = parent.getContext();
        VHTimelineLabel holder = null;

        // Only the timeline label type reaches this method, since AVirtualSpace builds the space
        // item itself.
        if (type == ManagerRecycler.VHType.TIMELINE_LABEL) {

            final ViewGridTimelineLabel text = new ViewGridTimelineLabel(ctx);

            // Every label gets the same step, so each label covers one step of the timeline.
            text.setMinutesWidth(this.step);
            holder = new VHTimelineLabel(text);

        }

        return holder;

    }
    // </editor-fold>

}
