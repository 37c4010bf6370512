/*
 * Base for holders that are bound together with the following item. The one-argument bind passes
 * null as next, and subclasses supply update and reset.
 */
package cz.obrirel.tv.schedule.grid.recycler.holder;

import android.view.View;

public abstract class VHVirtualSpace<T, V extends View> extends VHBase<T, V>
{

    public VHVirtualSpace(V view)
    {
        super(view);
    }

    public final void bind(T obj)
    {
        bind(obj, null);
    }

    public abstract void bind(T now, T next);

    public abstract void update();

    public abstract void reset();

}
