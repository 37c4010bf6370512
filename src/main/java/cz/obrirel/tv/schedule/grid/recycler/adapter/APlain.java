package cz.obrirel.tv.schedule.grid.recycler.adapter;

import androidx.annotation.NonNull;

import cz.obrirel.tv.schedule.grid.manager.ManagerRecycler;
import cz.obrirel.tv.schedule.grid.recycler.holder.VHBase;

import java.util.List;

/**
 * APlain.java
 */

public abstract class APlain<T, VH extends VHBase> extends ABase<T, VH> {

    protected APlain(final List<T> data) {
        super(data);
    }

    // <editor-fold desc="> Common view holder binding">
    @Override
    public final void onBindViewHolder(@NonNull final VH holder, final int position) {

        // The leading space item (type SPACE) has no data and is not bound.
        if (holder.getItemViewType() != ManagerRecycler.VHType.SPACE) {

            // Binds by the holder's adapter position, not by the position argument.
            holder.bind(getItem(holder.getAdapterPosition()));

        }

    }
    // </editor-fold>

}
