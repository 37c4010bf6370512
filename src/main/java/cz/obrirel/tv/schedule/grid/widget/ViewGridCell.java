/*
 * Programme cell widget. init copies a programme's id, start, length and texts into the inflated
 * layout. When given a callback, init also keeps the programme's link and makes the cell
 * clickable. update works out the progress bar from the start and length, and through the callback
 * colours it blue for subscribed programmes or yellow otherwise. A click forwards the link to the
 * callback, and setLeftMargin shifts the inner content.
 */
package cz.obrirel.tv.schedule.grid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.R;
import cz.obrirel.tv.recycler.IClick;
import cz.obrirel.tv.schedule.ISubscribed;
import cz.obrirel.tv.schedule.grid.HelperGrid;
import cz.obrirel.tv.schedule.grid.entity.WrapProgramme;

import java.lang.ref.WeakReference;

public final class ViewGridCell extends FrameLayout implements View.OnClickListener
{

    private long id;

    private long timeFrom;

    private long length;

    private HalLink link;

    private int leftMargin;

    private WeakReference<IViewGridCell> cb = new WeakReference<>(null);

    /**
     * Records whether the blue drawable is in use, so that update keeps the full secondary bar of
     * a subscribed programme that has not started.
     */
    private boolean blue = false;

    private final TextView title, time, subtitle;

    private final ProgressBar progressBar;

    public final FrameLayout content;

    public ViewGridCell(Context context) {this(context, null);}

    public ViewGridCell(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public ViewGridCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.grid_cell_programme, this, true);
        title = findViewById(R.id.grid_item_title);
        time = findViewById(R.id.grid_item_time);
        subtitle = findViewById(R.id.grid_item_subtitle);
        progressBar = findViewById(R.id.grid_item_progress);
        content = findViewById(R.id.grid_cell_content);
    }

    public void init(WrapProgramme programme) {init(programme, null);}

    public void init(WrapProgramme programme, IViewGridCell cb)
    {
        id = programme.id;
        timeFrom = programme.timeFrom;
        length = programme.length();
        title.setText(programme.title);
        time.setText(programme.time);
        subtitle.setText(programme.subtitle);
        // Without a callback, the link, callback and click listener from an earlier init stay in
        // place.
        if (cb != null)
        {
            this.link = programme.self;
            this.cb = new WeakReference<>(cb);
            setOnClickListener(this);
        }
        update();
    }

    public void update()
    {
        int progress = HelperGrid.programmeProgress(timeFrom, length);
        progressBar.setProgress(progress);
        // A started programme shows a full secondary bar. One that has not started keeps a blue
        // bar's full secondary and otherwise has it cleared.
        if (progress > 0) progressBar.setSecondaryProgress(100);
        else if (!blue) progressBar.setSecondaryProgress(0);
        IViewGridCell cb;
        // When there is no callback, or it has been collected, the colour is left unchanged.
        if ((cb = this.cb.get()) != null)
            if (cb.isSubscribed(id))
                blueProgress();
            else
            {
                yellowProgress();
                // yellowProgress leaves the secondary bar alone, so it is cleared here for
                // programmes that have not started.
                if (progress <= 0) progressBar.setSecondaryProgress(0);
            }
    }

    public void onClick(View view)
    {
        IViewGridCell cb;
        if (null != (cb = this.cb.get()) && link != null) cb.itemClick(link);
    }

    public void blueProgress()
    {
        blue = true;
        progressType(R.drawable.programme_progress_blue);
        progressBar.setSecondaryProgress(100);
    }

    public void yellowProgress()
    {
        blue = false;
        progressType(R.drawable.programme_progress_yellow);
    }

    private void progressType(int id)
    {
        Context context = getContext();
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), id, context.getTheme());
        // The drawable swap is posted to the view's queue, so it is applied after the current call
        // returns.
        post(() -> progressBar.setProgressDrawable(drawable));
    }

    public void setLeftMargin(int margin)
    {
        // A negative margin is stored as 0, so -12 becomes 0.
        this.leftMargin = margin < 0 ? 0 : margin;
        if (content != null) shift();
    }

    private void shift()
    {
        FrameLayout.LayoutParams params;
        // If the content has no layout params yet, the margin is only stored.
        if ((params = (FrameLayout.LayoutParams) content.getLayoutParams()) == null) return;
        params.leftMargin = leftMargin;
        requestLayout();
    }

    public interface IViewGridCell extends IClick<HalLink>, ISubscribed {}

}
