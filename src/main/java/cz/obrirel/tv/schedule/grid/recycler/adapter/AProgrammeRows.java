/*
 * Adapter for the vertical channel list. Each row is a horizontal recycler with its own layout
 * manager and AProgrammeCells adapter; it uses the shared pool and has ManagerRecycler as its
 * scroll listener. Rows are tracked in weak maps keyed by their recycler, so ManagerRecycler can
 * replay scrolls on the live rows through applyOnRecyclers. One pixel offset, set by scroll and
 * moved by deltaOffset, is the synchronized left edge: each row is scrolled to it when attached,
 * and textShift gives the cell crossing it a left margin.
 */
package cz.obrirel.tv.schedule.grid.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.R;
import cz.obrirel.tv.schedule.grid.HelperGrid;
import cz.obrirel.tv.schedule.grid.entity.WrapChannel;
import cz.obrirel.tv.schedule.grid.entity.WrapProgramme;
import cz.obrirel.tv.schedule.grid.manager.ManagerRecycler;
import cz.obrirel.tv.schedule.grid.recycler.holder.VHProgrammeRows;
import cz.obrirel.tv.schedule.grid.widget.ViewGridCell;
import cz.obrirel.tv.utils.HelperJoda;
import cz.obrirel.tv.utils.rx.RX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

/**
 * AProgrammeRows.java
 * Is responsible for bind complete channel presentation to selected view holder.
 */

public final class AProgrammeRows extends APlain<Map.Entry<WrapChannel, List<WrapProgramme>>, VHProgrammeRows> {

    private static final String TAG = "AProgrammeRows";

    private final RecyclerView.RecycledViewPool pool;
    private final DateTime                                 leftEdgeMidnight;
    private final ManagerRecycler                          manager;
    /**
     * Keyed weakly by row recycler, so an entry vanishes once its row view is no longer
     * referenced. cache is also the set of rows that applyOnRecyclers and textShift visit.
     */
    private final Map<RecyclerView, LinearLayoutManager>   cache;
    private final Map<RecyclerView, AProgrammeCells>       adapters;
    /**
     * Adapter position of the channel last attached in each row recycler. It is filled in
     * onViewAttachedToWindow and read by textShift.
     */
    private final Map<RecyclerView, Integer>               positions;
    /**
     * Integer.MIN_VALUE marks an offset that was never set; attached rows then start at their
     * beginning.
     */
    private       int                                      offset    = Integer.MIN_VALUE;
    private       WeakReference<ViewGridCell.IViewGridCell> clickCB = new WeakReference<>(null);

    public AProgrammeRows(final Map<WrapChannel, List<WrapProgramme>> programmes,
                          final RecyclerView.RecycledViewPool pool,
                          final DateTime leftEdgeMidnight,
                          final ManagerRecycler manager) {

        super(new ArrayList<>(programmes.entrySet()));

        this.pool = pool;
        this.leftEdgeMidnight = leftEdgeMidnight;
        this.manager = manager;

        // getRecycledViewCount counts the views held in the pool right now, so this only sets the
        // maps' initial capacity; they grow as rows are created.
        final int size = this.pool.getRecycledViewCount(ManagerRecycler.VHType.PROGRAMME_ROWS) * 2;

        this.cache = new WeakHashMap<>(size);
        this.positions = new WeakHashMap<>(size);
        this.adapters = new WeakHashMap<>(size);

    }

    // <editor-fold desc="> Common list adapter implementation">
    @Override
    protected int viewType(final int position) {

        return ManagerRecycler.VHType.PROGRAMME_ROWS;

    }

    @NonNull
    @Override
    public VHProgrammeRows onCreateViewHolder(@NonNull final ViewGroup parent, final int type) {

        final Context c = parent.getContext();
        final LinearLayoutManager manager = new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
        final AProgrammeCells cells = new AProgrammeCells(this.leftEdgeMidnight);
        cells.setItemClick(this.clickCB.get());

        final View view = LayoutInflater.from(c).inflate(R.layout.logo_prog_layout, parent, false);
        final RecyclerView recycler = view.findViewById(R.id.recycler_hori_view);

        recycler.clearAnimation();
        recycler.setLayoutManager(manager);
        recycler.setAdapter(cells);
        recycler.setRecycledViewPool(this.pool);
        recycler.addOnScrollListener(this.manager);
        recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Registering the row here is what makes it reachable by applyOnRecyclers, textShift and
        // update.
        this.cache.put(recycler, manager);
        this.adapters.put(recycler, cells);

        return new VHProgrammeRows(view, this.leftEdgeMidnight, cells);

    }
    // </editor-fold>

    // <editor-fold desc="> Synchronized scroll realization">
    public void applyOnRecyclers(final RX.Void<RecyclerView> callback) {

        for (final RecyclerView programmes : this.cache.keySet()) {

            callback.apply(programmes);

        }

    }

    public void setOffset(final int offset) {

        this.offset = offset;

    }

    /**
     * The offset is moved before textShift runs, because textShift measures against it.
     */
    public void deltaOffset(final int dx) {

        this.offset += dx;
        this.textShift();

    }

    /**
     * For each row with a known channel position, finds the first programme whose end lies right
     * of the offset. It sets that cell's left margin to the offset minus the programme's start
     * distance: with an offset of 1000 px and a programme from 900 px to 1200 px, the margin is
     * 100.
     */
    private void textShift() {

        final DateTimeZone zone = HelperJoda.ETimeZone.PRAGUE.instance;

        for (final Map.Entry<RecyclerView, LinearLayoutManager> entry : this.cache.entrySet()) {

            final RecyclerView recycler = entry.getKey();
            final Context context = recycler.getContext();
            final Integer position = this.positions.get(recycler);

            if (position != null && position >= 0) { // we need position of channel row

                final List<WrapProgramme> programmes = this.data.get(position).getValue();

                for (final WrapProgramme programme : programmes) { // get broadcasted programmes

                    final DateTime end = new DateTime(programme.timeTo, zone);
                    // is end of broadcasted programme behind left synchronized edge
                    if (HelperGrid.pixelsBetweenTimes(context, this.leftEdgeMidnight, end) > this.offset) {

                        final DateTime start = new DateTime(programme.timeFrom, zone);
                        final int distance = HelperGrid.pixelsBetweenTimes(context, this.leftEdgeMidnight, start);
                        // Adapter positions are one ahead of list indices, because position 0 is
                        // the leading space item.
                        final ViewGridCell cell = (ViewGridCell) this.cache.get(recycler).findViewByPosition(programmes.indexOf(programme) + 1);

                        // A cell that is not laid out comes back null and is skipped, yet the loop
                        // still stops at this programme.
                        if (cell != null) cell.setLeftMargin(this.offset - distance);

                        break; // when we set margin, stop iteration

                    }

                }

            }

        }

    }
    // </editor-fold>

    public void setItemClick(final ViewGridCell.IViewGridCell callback) {

        this.clickCB = new WeakReference<>(callback);

    }

    // <editor-fold desc="> View holder lifecycle implementation">
    @Override
    public void onViewAttachedToWindow(@NonNull final VHProgrammeRows holder) {

        super.onViewAttachedToWindow(holder);

        final RecyclerView programmes = holder.view.findViewById(R.id.recycler_hori_view);
        final int position = holder.getAdapterPosition();
        final List<WrapProgramme> programmesWithChannel = this.data.get(position).getValue();

        // The loop looks for the first programme starting at or right of the offset. correction is
        // that start minus the offset, and indexOutside is its adapter position. With an offset of
        // 1000 px and starts at 0, 600 and 1100 px, it stops at index 2, giving position 3 and
        // correction 100. If no programme qualifies, the last programme's values remain.
        int correction = 0;
        int indexOutside = -1;
        // find the first programme starting at or behind the synchronized left edge
        for (int i = 0, size = programmesWithChannel.size(); i < size && this.offset != Integer.MIN_VALUE; i++) {

            final WrapProgramme programme = programmesWithChannel.get(i);
            final DateTime dateFrom = new DateTime(programme.timeFrom, HelperJoda.ETimeZone.PRAGUE.instance);
            final Minutes distanceMinutes = Minutes.minutesBetween(this.leftEdgeMidnight, dateFrom);
            final int distancePixels = HelperGrid.convertMinutesToPixels(programmes.getContext(), distanceMinutes);

            correction = distancePixels - this.offset;
            indexOutside = i + 1;

            if (distancePixels >= this.offset) {

                break;

            }

        }

        final LinearLayoutManager manager = this.cache.get(programmes);

        // indexOutside stays -1 when the offset is unset or the channel has no programmes. The row
        // then starts at its beginning, or is shifted left by the offset when one is set.
        if (indexOutside >= 0) {

            manager.scrollToPositionWithOffset(indexOutside, correction);

        } else {

            manager.scrollToPositionWithOffset(0, this.offset == Integer.MIN_VALUE ? 0 : this.offset * -1);

        }

        // onCreateViewHolder added the listener already, so it is put back only where a scroll
        // cleared it and a row never holds it twice.
        programmes.removeOnScrollListener(this.manager);
        programmes.addOnScrollListener(this.manager);
        // Records the channel position that textShift needs for this row recycler.
        this.positions.put(programmes, position);

    }
    // </editor-fold>

    @SuppressWarnings("ConstantConditions")
    public void update() {

        // Each cells adapter's update is posted to its row's message queue, so it runs on the UI
        // thread after the current work.
        for (final Map.Entry<RecyclerView, AProgrammeCells> entry : this.adapters.entrySet()) {

            entry.getKey().post(() -> entry.getValue().update());

        }

    }

}
