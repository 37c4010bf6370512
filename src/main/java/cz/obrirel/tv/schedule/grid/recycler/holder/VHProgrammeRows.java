/*
 * Binds one channel row. The channel's logo is loaded, and the row's own cell adapter gets the
 * channel's programmes together with a pixel offset for the gap between midnight and the first
 * programme's start.
 */
package cz.obrirel.tv.schedule.grid.recycler.holder;

import android.view.View;

import cz.obrirel.tv.R;
import cz.obrirel.tv.schedule.grid.HelperGrid;
import cz.obrirel.tv.schedule.grid.entity.WrapChannel;
import cz.obrirel.tv.schedule.grid.entity.WrapProgramme;
import cz.obrirel.tv.schedule.grid.recycler.adapter.AProgrammeCells;
import cz.obrirel.tv.schedule.grid.widget.ViewGridChannel;
import cz.obrirel.tv.utils.HelperJoda;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class VHProgrammeRows extends VHBase<Map.Entry<WrapChannel, List<WrapProgramme>>, View>
{

    private final DateTime midnight;

    private final AProgrammeCells adapter;

    public final ViewGridChannel logo;


    public VHProgrammeRows(View view, DateTime midnight, AProgrammeCells adapter)
    {
        super(view);
        this.midnight = midnight;
        logo = view.findViewById(R.id.row_logo);
        this.adapter = adapter;
    }

    public void bind(Map.Entry<WrapChannel, List<WrapProgramme>> entry)
    {
        // A null entry returns at once, so the row keeps showing whatever it was last bound to.
        if (entry == null) return;
        List<WrapProgramme> programmes;
        int offset = 0;
        // With no programmes the offset stays 0 and the adapter still receives the empty list.
        // Otherwise the first start is read in the Prague zone before it is measured from
        // midnight.
        if (!(programmes = entry.getValue()).isEmpty())
        {
            DateTime offsetStart = new DateTime(programmes.get(0).timeFrom, HelperJoda.ETimeZone.PRAGUE.instance);
            offset = HelperGrid.pixelsBetweenTimes(itemView.getContext(), midnight, offsetStart);
        }
        logo.loadIco(entry.getKey());
        adapter.update(programmes, offset);
    }

}
