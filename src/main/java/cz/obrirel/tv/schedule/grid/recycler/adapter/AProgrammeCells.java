/*
 * Adapter for one channel row: a leading space item followed by one programme cell per programme.
 * Every cell is a ViewGridCell that shares the row's click callback and the left-edge midnight.
 * update replaces the programmes and the space width together, then rebinds everything.
 */
package cz.obrirel.tv.schedule.grid.recycler.adapter;

import android.view.ViewGroup;

import cz.obrirel.tv.schedule.grid.entity.WrapProgramme;
import cz.obrirel.tv.schedule.grid.manager.ManagerRecycler;
import cz.obrirel.tv.schedule.grid.recycler.holder.VHProgrammeCell;
import cz.obrirel.tv.schedule.grid.widget.ViewGridCell;

import java.lang.ref.WeakReference;
import java.util.List;

import org.joda.time.DateTime;

/**
 * AProgrammeCells.java
 * Is responsible for bind programme cells to selected view holder.
 */

public final class AProgrammeCells extends AVirtualSpace<WrapProgramme, VHProgrammeCell> {

    private final DateTime                          midnight;
    private       int                               spaceSize;
    private WeakReference<ViewGridCell.IViewGridCell> clickCB = new WeakReference<>(null);

    public AProgrammeCells(final DateTime midnight) {

        this.midnight = midnight;

    }

    // <editor-fold desc="> Abstract implementation">
    @Override
    protected int getSpaceSize() {

        // A space size of zero, which is the value before any update, is reported as 1.
        return this.spaceSize == 0 ? 1 : this.spaceSize;

    }

    @Override
    protected int getSpaceCount() {

        return 1;

    }

    @Override
    protected int getType() {

        return ManagerRecycler.VHType.PROGRAMME_CELL;

    }

    @Override
    protected VHProgrammeCell getHolder(final ViewGroup parent, final int type) {

        VHProgrammeCell holder = null;

        // AVirtualSpace only asks for holders of non-space types, and getType always returns
        // PROGRAMME_CELL, so this branch is the one taken.
        if (type == ManagerRecycler.VHType.PROGRAMME_CELL) {

            final ViewGridCell programme = new ViewGridCell(parent.getContext());
            holder = new VHProgrammeCell(programme, this.midnight);
            // The callback is read when a holder is created, so holders made before setItemClick
            // keep the old one.
            holder.setItemClick(this.clickCB.get());

        }

        return holder;

    }
    // </editor-fold>

    public void setItemClick(final ViewGridCell.IViewGridCell callback) {

        this.clickCB = new WeakReference<>(callback);

    }

    public void update(final List<WrapProgramme> programmes, final int space) {

        // update current dataset
        super.updateData(programmes);

        // set new space size
        this.spaceSize = space;

        // and refresh recycler
        super.notifyDataSetChanged();

    }

}
