/*
 * Base for the schedule grid views. The constructor inflates the subclass layout into this
 * FrameLayout and registers for global layout. A scroll request is stored and applied at once,
 * then applied again on the first layout, when the children have sizes. The listener removes
 * itself, so later layouts do not scroll again.
 */
package cz.obrirel.tv.schedule.grid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cz.obrirel.tv.utils.HelperJoda;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

public abstract class ViewGridBase<T> extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener
{

    protected static final String TAG = "ViewGridBase";

    protected static final DateTimeZone PRAGUE = HelperJoda.ETimeZone.PRAGUE.instance;

    /**
     * Today's start in Prague, fixed when the view is created.
     */
    protected final DateTime midnight = DateTime.now(PRAGUE).withTimeAtStartOfDay();

    protected Minutes steps = Minutes.minutes(30);

    private DateTime scrollTo;


    public ViewGridBase(Context context) {this(context, null);}

    public ViewGridBase(Context context, AttributeSet attributeSet) {this(context, attributeSet, 0);}

    public ViewGridBase(Context context, AttributeSet attributeSet, int styleAttr)
    {
        super(context, attributeSet, styleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        // getLayout runs inside the base constructor, before subclass fields are set, so it must
        // not depend on them.
        LayoutInflater.from(context).inflate(getLayout(), this, true);
    }

    public void onGlobalLayout()
    {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        scrollTo(scrollTo);
    }

    protected abstract int getLayout();

    public abstract void init(T obj, int day);

    public abstract void clear();

    public abstract void update();

    public abstract void setItemClick(ViewGridCell.IViewGridCell viewGridCell);

    public void setTimelineSteps(Minutes steps) {this.steps = steps;}

    public void scroll(DateTime dateTime)
    {
        this.scrollTo = dateTime;
        scrollTo(dateTime);
    }

    protected abstract void scrollTo(DateTime dateTime);

}
