/*
 * Builds the schedule grid's timeline of time labels and its vertical list of channel rows, each
 * row holding a horizontal list of programme cells, and keeps them scrolled together. All of these
 * recyclers share one RecycledViewPool, whose per-type capacities come from the screen size and
 * the data. setItemClick must come before initProgrammes, and setMidnight before scroll. The
 * manager is itself the scroll listener: a horizontal scroll anywhere is replayed on the timeline
 * and the other rows, while AProgrammeRows keeps the running left-edge pixel offset.
 */
package cz.obrirel.tv.schedule.grid.manager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.R;
import cz.obrirel.tv.schedule.grid.HelperGrid;
import cz.obrirel.tv.schedule.grid.entity.WrapChannel;
import cz.obrirel.tv.schedule.grid.entity.WrapProgramme;
import cz.obrirel.tv.schedule.grid.recycler.adapter.AProgrammeRows;
import cz.obrirel.tv.schedule.grid.recycler.adapter.ATimeline;
import cz.obrirel.tv.schedule.grid.widget.ViewGrid5;
import cz.obrirel.tv.schedule.grid.widget.ViewGridCell;
import cz.obrirel.tv.utils.HelperJoda;
import cz.obrirel.tv.utils.HelperSize;

import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;

/**
 * ManagerRecycler.java
 * Is responsible for recyclers initialization and synchronized scroll implementation.
 */

public final class ManagerRecycler extends RecyclerView.OnScrollListener {

    private static final String TAG = "ManagerRecycler";

    /**
     * The constants sit at the top of the int range so rows, cells, labels and spaces never share
     * a type in the common pool. SPACE equals Integer.MAX_VALUE and is the type of the adapters'
     * leading space item.
     */
    @IntDef({
        VHType.CHANNEL_HOLDER,
        VHType.PROGRAMME_ROWS,
        VHType.PROGRAMME_CELL,
        VHType.TIMELINE_LABEL,
        VHType.SPACE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VHType {

        int CHANNEL_HOLDER   = Integer.MAX_VALUE - 2;
        int PROGRAMME_CELL   = Integer.MAX_VALUE - 4;
        int PROGRAMME_ROWS   = Integer.MAX_VALUE - 3;
        int TIMELINE_LABEL   = Integer.MAX_VALUE - 1;
        int SPACE            = Integer.MAX_VALUE;

    }

    public final  int size;
    /**
     * The number of whole grid units that fit the display height, by integer division: a 1920 px
     * display with 160 px units gives 12.
     */
    public final  int rows;
    private final Context                  ctx;
    /**
     * Shared by the timeline, the channel list and every nested row, so the capacities set in the
     * two init methods cover all of them.
     */
    private final RecyclerView.RecycledViewPool pool               = new RecyclerView.RecycledViewPool();
    private       WeakReference<ViewGridCell.IViewGridCell> clickCB = new WeakReference<>(null);
    private       AProgrammeRows                  programmeRows;
    /**
     * Reference point for scroll, so it must be set through setMidnight first.
     */
    private       DateTime                                 midnight;
    private       RecyclerView                             timeline;
    private       RecyclerView                             programmes;
    private       LinearLayoutManager                      managerRows;

    public ManagerRecycler(final ViewGrid5 grid) {
        this.ctx = grid.getContext();
        this.size = HelperSize.dimensionPixelSize(ctx, R.dimen.grid_view_size);
        this.rows = HelperSize.displayHeight(ctx) / size;
    }

    public ManagerRecycler setMidnight(DateTime midnight) {

        this.midnight = midnight;

        return this;

    }

    /**
     * Makes one label per step from start until start plus range, with the end excluded: a one-day
     * range at 30 minutes gives 48 labels. The label pool capacity is the number of steps that fit
     * across the screen, so a 1080 px screen at 120 px per step gives 9.
     */
    public ManagerRecycler initTimeline(final ViewGrid5 grid,
                                        final DateTime start,
                                        final Days range,
                                        final Minutes step) {

        // screen width in pixels
        final int screenWidth = HelperSize.displayWidth(ctx);

        // width of one timeline step in pixels
        final int stepWidth = HelperGrid.convertMinutesToPixels(ctx, step);

        // set recycled view pool capacity
        this.pool.setMaxRecycledViews(VHType.TIMELINE_LABEL, screenWidth / stepWidth);

        final List<String> labels = new ArrayList<>(); // set recycler data set
        final HelperJoda.IGet[] structure = {
            HelperJoda.ETime.HOURS, // and set time format structure
            HelperJoda.ESeparator.COLON,
            HelperJoda.ETime.MINUTES
        };

        final DateTime end = start.plus(range); // set recycler range limitation

        for (DateTime time = start; time.isBefore(end); time = time.plus(step)) {

            final String label = HelperJoda.format(time, HelperJoda.ETimeZone.PRAGUE, HelperJoda.ELocale.CZECH, structure);

            labels.add(label); // add formatted time

        }

        // create recycler and adjust it
        this.timeline = grid.findViewById(R.id.view_grid_5_timeline);
        this.timeline.setLayoutManager(new LinearLayoutManager(this.ctx, LinearLayoutManager.HORIZONTAL, false));
        this.timeline.setAdapter(new ATimeline(labels, this.size, step));
        this.timeline.setRecycledViewPool(this.pool);

        return this;

    }

    /**
     * The cell step is a quarter of the mean programme length: programmes of 30, 60 and 90 minutes
     * average 60, which gives a 15-minute step.
     */
    public ManagerRecycler initProgrammes(final ViewGrid5 grid, final Map<WrapChannel, List<WrapProgramme>> programmes, final DateTime midnight) {

        Minutes step = Minutes.minutes(1);
        final Collection<List<WrapProgramme>> collection = programmes.values();

        try {

            final Observable<Integer> hours = Observable.fromIterable(collection)
                .flatMap(list -> Observable.fromIterable(list).map(WrapProgramme::minutes));
            // The Observable is cold, so reduce and count each walk the lists again, and both
            // divisions are integer and drop fractions.
            final long value = hours.reduce((a, b) -> a + b).blockingGet() / hours.count().blockingGet() / 4L;

            step = Minutes.minutes(BigInteger.valueOf(value).intValue());

        } catch (final NullPointerException exception) {

            // On a NullPointerException only the log is written, and the step stays at one minute.
            Log.e(TAG, exception.getMessage(), exception);

        }

        // set capacity of recycled view pool
        this.pool.setMaxRecycledViews(VHType.PROGRAMME_ROWS, Math.min(programmes.size() + 1, this.rows + 1));
        // Row capacity is the channel count plus one, capped at the visible rows plus one. Cell
        // capacity is the number of steps that fit across all visible rows: 12 rows, a 1080 px
        // screen and 60 px per step give 216.
        this.pool.setMaxRecycledViews(VHType.PROGRAMME_CELL, this.rows * HelperSize.displayWidth(ctx) / HelperGrid.convertMinutesToPixels(ctx, step));
        this.managerRows = new LinearLayoutManager(this.ctx);

        // create nested recycler representing one complete channel line
        this.programmeRows = new AProgrammeRows(programmes, this.pool, midnight, this);
        // The callback is read now, so one set later does not reach the cells.
        this.programmeRows.setItemClick(this.clickCB.get());

        // create recycler and adjust it
        this.programmes = grid.findViewById(R.id.view_grid_5_programmes);
        this.programmes.setLayoutManager(this.managerRows);
        this.programmes.setAdapter(this.programmeRows);
        this.programmes.setRecycledViewPool(this.pool);

        return this;

    }

    /**
     * Does nothing until initProgrammes has created the rows adapter.
     */
    public void update() {

        // if nested ProgrammeRows are initialized
        if (this.programmeRows != null) {

            // update nested programme rows
            this.programmeRows.update();

        }

    }

    /**
     * Places the given time near the middle of the screen and ignores null. With 3000 px from
     * midnight, a 1080 px screen and 160 px units, shift is 3000 - 540 + 160 = 2620.
     */
    public void scroll(final DateTime offset) {

        if (offset == null) return;

        final int pixels = HelperGrid.pixelsBetweenTimes(this.ctx, this.midnight, offset);
        final int width = HelperSize.displayWidth(this.ctx);
        final int shift = pixels - width / 2 + this.size;

        if (this.timeline != null) {

            // The listener is off during the jump, so the jump is not replayed on the rows through
            // onScrolled.
            this.timeline.clearOnScrollListeners();
            ((LinearLayoutManager) this.timeline.getLayoutManager()).scrollToPositionWithOffset(0, shift * -1);
            this.timeline.addOnScrollListener(this);

        }

        if (this.programmeRows != null) {

            // Rows are not moved here; each one picks up the offset when it is attached to the
            // window.
            this.programmeRows.setOffset(shift);

        }

    }

    // <editor-fold desc="> Synchronized scrolling implementation">
    @Override
    public void onScrolled(@NonNull final RecyclerView recycler, final int dx, final int dy) {

        super.onScrolled(recycler, dx, dy);

        // Called for the timeline, the channel list and each row alike. Listeners are cleared
        // first so that the scrollBy calls below cannot call back into this method and replay the
        // move.
        this.timeline.clearOnScrollListeners();
        this.programmes.clearOnScrollListeners();
        this.programmeRows.applyOnRecyclers(RecyclerView::clearOnScrollListeners);

        // The channel list's vertical scrolls also land here, with dx 0. The horizontal timeline
        // and rows take no vertical scroll, so only the text shift runs.
        if (recycler.getId() != R.id.view_grid_5_timeline) {

            this.timeline.scrollBy(dx, dy);
            this.programmeRows.applyOnRecyclers(nested -> {

                // The row that produced the scroll has already moved.
                if (!recycler.equals(nested)) {

                    nested.scrollBy(dx, dy);

                }

            });

            // The offset follows dx, so rows attached later line up and the cells at the edge get
            // their margin shifted.
            this.programmeRows.deltaOffset(dx);

        } else {

            // A timeline scroll moves every row and the shared left-edge offset with them.
            this.programmeRows.applyOnRecyclers(nested -> nested.scrollBy(dx, dy));
            this.programmeRows.deltaOffset(dx);

        }

        this.timeline.addOnScrollListener(this);
        this.programmes.addOnScrollListener(this);
        this.programmeRows.applyOnRecyclers(nested -> nested.addOnScrollListener(this));

    }
    // </editor-fold>

    public void setItemClick(final ViewGridCell.IViewGridCell callback) {

        this.clickCB = new WeakReference<>(callback);

    }

}
