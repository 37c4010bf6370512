package cz.obrirel.tv.schedule.grid.recycler.adapter;

import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.schedule.grid.recycler.holder.VHBase;

import java.util.ArrayList;
import java.util.List;

/**
 * ABase.java
 * Holds the grid adapters' data set and maps view types through {@link #viewType(int)}.
 */

public abstract class ABase<T, VH extends VHBase> extends RecyclerView.Adapter<VH> {

    protected List<T> data;

    protected ABase() {
        this(new ArrayList<>());
    }

    protected ABase(final List<T> data) {
        this.data = data;
    }

    // <editor-fold desc="> Common list adapter implementation">
    @Override
    public int getItemCount() {

        return this.data.size();

    }

    @Override
    public int getItemViewType(final int position) {

        return viewType(position);

    }

    protected int viewType(final int position) {

        return 0;

    }

    /**
     * An index outside the data set gives null: the last programme cell asks for the one after it
     * and gets none.
     */
    protected T getItem(final int position) {

        return position >= 0 && position < this.data.size() ? this.data.get(position) : null;

    }
    // </editor-fold>

    /**
     * Replaces the data set; the caller notifies the change.
     */
    public void updateData(final List<T> data) {

        this.data = data;

    }

}
