package cz.obrirel.tv.schedule.grid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.schedule.grid.entity.WrapChannel;

public final class ViewGridChannel extends FrameLayout
{

    private ImageView ico;

    public ViewGridChannel(Context context) {this(context, null);}

    public ViewGridChannel(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public ViewGridChannel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.grid_cell_channel, this, true);
        ico = findViewById(R.id.grid_cell_programme_ico);
    }

    public void loadIco(WrapChannel entry)
    {
        // The application's one Picasso. Loading into the same ImageView again replaces the
        // earlier request, so a reused view shows the latest channel.
        ApplicationTV.picasso(getContext()).load(entry.ico).into(ico);
    }


}
