/*
 * Typed RecyclerView holder that exposes its item view as V and makes subclasses bind one item of
 * type T.
 */
package cz.obrirel.tv.schedule.grid.recycler.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class VHBase<T, V extends View> extends RecyclerView.ViewHolder
{

    public final V view;


    public VHBase(V view)
    {
        super(view);
        this.view = view;
    }

    public abstract void bind(T obj);

}
