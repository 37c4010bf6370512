/*
 * Timeline header holder that shows the bound string as label text, ignores the next value, and
 * does nothing on update or reset.
 */
package cz.obrirel.tv.schedule.grid.recycler.holder;

import cz.obrirel.tv.schedule.grid.widget.ViewGridTimelineLabel;

public final class VHTimelineLabel extends VHVirtualSpace<String, ViewGridTimelineLabel>
{

    public VHTimelineLabel(ViewGridTimelineLabel view)
    {
        super(view);
    }

    public void bind(String now, String next)
    {
        view.setText(now);
    }

    public void update() {}

    public void reset() {}

}
