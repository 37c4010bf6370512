/*
 * Timeline header cell that inflates a single label. setText changes the label's text, and
 * setMinutesWidth sizes the label to a span of minutes using the grid's minute-to-pixel
 * conversion.
 */
package cz.obrirel.tv.schedule.grid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.obrirel.tv.R;
import cz.obrirel.tv.schedule.grid.HelperGrid;

import org.joda.time.Minutes;

public final class ViewGridTimelineLabel extends FrameLayout
{

    private final TextView label;

    public ViewGridTimelineLabel(Context context) {this(context, null);}

    public ViewGridTimelineLabel(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public ViewGridTimelineLabel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_grid_timeline_cell, this, true);
        label = findViewById(R.id.view_grid_timeline_cell_label);
    }

    public void setText(String text)
    {
        label.setText(text);
    }

    public void setMinutesWidth(Minutes minutes)
    {
        // Only the params field changes and no requestLayout is called, so the new width shows at
        // the next layout pass.
        label.getLayoutParams().width = HelperGrid.convertMinutesToPixels(getContext(), minutes);
    }

}
