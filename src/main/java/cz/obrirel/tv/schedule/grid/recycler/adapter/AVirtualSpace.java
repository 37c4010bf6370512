/*
 * Base adapter that puts leading space items ahead of the data. Position 0 is a SPACE holder built
 * here, every other position gets a holder from the subclass's getHolder, and data indices are
 * shifted by getSpaceCount. Holders attached to the window are kept in a list so update can
 * refresh just those; detached ones are removed and reset.
 */
package cz.obrirel.tv.schedule.grid.recycler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cz.obrirel.tv.R;
import cz.obrirel.tv.schedule.grid.manager.ManagerRecycler;
import cz.obrirel.tv.schedule.grid.recycler.holder.VHSpace;
import cz.obrirel.tv.schedule.grid.recycler.holder.VHVirtualSpace;
import cz.obrirel.tv.utils.HelperSize;

import java.util.ArrayList;
import java.util.List;

/**
 * AVirtualSpace.java
 */

public abstract class AVirtualSpace<T, V extends VHVirtualSpace> extends ABase<T, V> {

    private final List<V> cache = new ArrayList<>();

    protected AVirtualSpace() {}

    protected AVirtualSpace(final List<T> data) {
        super(data);
    }

    // <editor-fold desc="> Virtual space binding into data set">
    @Override
    public int getItemCount() {

        // With one space item, five data items give six adapter positions.
        return super.getItemCount() + getSpaceCount();

    }

    @Override
    protected int viewType(final int position) {

        return position == 0 ? ManagerRecycler.VHType.SPACE : getType();

    }

    @Override
    protected T getItem(final int position) {

        // With one space item, adapter position 1 maps to data index 0.
        return super.getItem(position - getSpaceCount());

    }
    // </editor-fold>

    // <editor-fold desc="> Common view holder creation">
    @NonNull
    @Override
    public final V onCreateViewHolder(@NonNull final ViewGroup parent, final int type) {

        VHVirtualSpace holder;

        if (type == ManagerRecycler.VHType.SPACE) {

            final Context ctx = parent.getContext();
            final View space = new View(ctx);

            if (space.getLayoutParams() == null) {

                final int size = HelperSize.dimensionPixelSize(ctx, R.dimen.grid_view_size);

                // A fresh View has no layout params, so it gets width 0 and the grid unit as its
                // height; the holder's bind later receives getSpaceSize.
                space.setLayoutParams(new ViewGroup.LayoutParams(0, size));

            }

            holder = new VHSpace(space);

        } else {

            holder = getHolder(parent, type);

        }

        return (V) holder;

    }
    // </editor-fold>

    // <editor-fold desc="> Common view holder binding">
    @Override
    public void onBindViewHolder(@NonNull final V holder, final int position) {

        final int type = holder.getItemViewType();
        final int current = holder.getAdapterPosition();

        if (type == ManagerRecycler.VHType.SPACE) {

            holder.bind(getSpaceSize());

        } else if (type == ManagerRecycler.VHType.PROGRAMME_CELL) {

            // A programme cell is bound with its own programme and the one after it: adapter
            // position 2 passes data indices 1 and 2.
            holder.bind(getItem(current), getItem(current + 1));

        } else if (type == getType()){

            holder.bind(getItem(current));

        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull final V holder) {

        super.onViewAttachedToWindow(holder);

        this.cache.add(holder);

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final V holder) {

        super.onViewDetachedFromWindow(holder);

        // Only attached holders stay in the cache, and each detached holder is reset before reuse.
        this.cache.remove(holder);

        holder.reset();

    }
    // </editor-fold>

    @SuppressWarnings("ConstantConditions")
    public void update() {

        for (final V holder : this.cache) {

            holder.update();

        }

    }

    protected abstract V getHolder(final ViewGroup parent, final int type);

    protected abstract int getSpaceCount();

    protected abstract int getSpaceSize();

    protected abstract int getType();

}
