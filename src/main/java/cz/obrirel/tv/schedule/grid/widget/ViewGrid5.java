/*
 * Programme grid for one day. init moves the base midnight forward by the day offset. It hands
 * that midnight, a one-day span and the timeline step to the ManagerRecycler, followed by the
 * channel-to-programmes map. Updates, scrolling and the click callback all go through that same
 * manager, and clear swaps in a fresh one.
 */
package cz.obrirel.tv.schedule.grid.widget;

import android.content.Context;
import android.util.AttributeSet;

import cz.obrirel.tv.R;
import cz.obrirel.tv.schedule.grid.entity.WrapChannel;
import cz.obrirel.tv.schedule.grid.entity.WrapProgramme;
import cz.obrirel.tv.schedule.grid.manager.ManagerRecycler;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public final class ViewGrid5 extends ViewGridBase<Map<WrapChannel, List<WrapProgramme>>>
{

    private static final String TAG = String.format("%s %s", ViewGridBase.TAG, "ViewGrid5");

    private ManagerRecycler manager = new ManagerRecycler(this);

    public ViewGrid5(Context context) {this(context, null);}

    public ViewGrid5(Context context, AttributeSet attributeSet) {this(context, attributeSet, 0);}

    public ViewGrid5(Context context, AttributeSet attributeSet, int styleAttr) {super(context, attributeSet, styleAttr);}

    public void init(Map<WrapChannel, List<WrapProgramme>> programmes, int day)
    {
        programmes.entrySet();
        // Day 0 is today and day 1 is tomorrow, because the base midnight is today's start in
        // Prague.
        DateTime midnight = this.midnight.plusDays(day);
        manager.initTimeline(this, midnight, Days.ONE, steps)
               .initProgrammes(this, programmes, midnight)
               .setMidnight(midnight);
    }

    public void clear() {manager = new ManagerRecycler(this);}

    public void update() {manager.update();}

    protected void scrollTo(DateTime time) {manager.scroll(time);}

    public void setItemClick(ViewGridCell.IViewGridCell viewGridCell) {manager.setItemClick(viewGridCell);}

    protected int getLayout() {return R.layout.view_grid_5;}

}
