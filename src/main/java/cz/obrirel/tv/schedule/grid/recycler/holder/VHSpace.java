/*
 * Blank spacer whose bound integer becomes its width. The constructor supplies zero-size layout
 * params when there are none, so bind has params to write the width into.
 */
package cz.obrirel.tv.schedule.grid.recycler.holder;

import android.view.View;
import android.view.ViewGroup;

public final class VHSpace extends VHVirtualSpace<Integer, View>
{

    public VHSpace(View view)
    {
        super(view);
        if (view.getLayoutParams() == null) view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    public void bind(Integer now, Integer next)
    {
        itemView.getLayoutParams().width = now;
    }

    public void update() {}

    public void reset() {}

}
