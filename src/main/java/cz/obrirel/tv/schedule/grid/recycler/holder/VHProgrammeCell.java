/*
 * Sizes and binds one programme cell in a channel row. The cell's width comes from the programme's
 * length in minutes, and its right margin pads the row out to the next programme's start, or to
 * the following midnight for the last programme. update refreshes the cell's progress, and reset
 * clears the shift of its content. setItemClick stores a click callback that later bind calls pass
 * to the cell.
 */
package cz.obrirel.tv.schedule.grid.recycler.holder;

import android.content.Context;
import android.view.ViewGroup;

import cz.obrirel.tv.R;
import cz.obrirel.tv.schedule.grid.HelperGrid;
import cz.obrirel.tv.schedule.grid.entity.WrapProgramme;
import cz.obrirel.tv.schedule.grid.widget.ViewGridCell;
import cz.obrirel.tv.utils.HelperSize;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

public final class VHProgrammeCell extends VHVirtualSpace<WrapProgramme, ViewGridCell>
{

    private final DateTime midnight;

    private WeakReference<ViewGridCell.IViewGridCell> clickCB = new WeakReference<>(null);

    public final ViewGridCell cell;


    public VHProgrammeCell(ViewGridCell view, DateTime midnight)
    {
        super(view);
        this.midnight = midnight;
        cell = view;
    }

    public void bind(WrapProgramme now, WrapProgramme next)
    {
        view.init(now, clickCB.get());
        Context context = itemView.getContext();
        DateTime start = new DateTime(now.timeFrom);
        // distance to the next programme start, or to the next midnight for the last programme
        int margin = next != null
            ? HelperGrid.pixelsBetweenTimes(context, start, new DateTime(next.timeFrom))
            : HelperGrid.pixelsBetweenTimes(context, start, midnight.plusDays(1));
        ViewGroup.MarginLayoutParams layoutParams;
        if ((layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams()) == null)
        {
            int gridHeight = HelperSize.dimensionPixelSize(context, R.dimen.grid_view_size);
            layoutParams = new ViewGroup.MarginLayoutParams(0, gridHeight);
            view.setLayoutParams(layoutParams);
        }
        // Width plus margin spans from this start to the next start: a 30-minute programme
        // followed by one starting 45 minutes later gets 30 minutes of width and 15 of margin,
        // both in pixels.
        layoutParams.rightMargin = margin - (layoutParams.width = HelperGrid.convertMinutesToPixels(context, now.minutes()));
    }

    public void update() {cell.update();}

    public void reset() {cell.setLeftMargin(0);}

    public void setItemClick(ViewGridCell.IViewGridCell cb) {this.clickCB = new WeakReference<>(cb);}

}
