package cz.obrirel.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cz.obrirel.tv.R;

/**
 * ViewPager whose swiping can be disabled, either from XML or by {@link #setSwipeEnable(boolean)}.
 */
public final class TVViewPager extends ViewPager {
    private static final String TAG = "TVViewPager";

    private boolean swipe = true;

    public TVViewPager(Context context) {
        this(context, null);
    }
    public TVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TVViewPager, 0, 0);
        try {
            // Swiping stays on when the attribute is not set. The array is recycled even if reading
            // fails.
            swipe = array.getBoolean(R.styleable.TVViewPager_swipe, true);
        } finally {
            array.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // When swiping is off or there are no pages, super never sees the event. The page then
        // changes only from code.
        return swipe && getChildCount() != 0 && super.onTouchEvent(event);
    }
    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent event) {
        return swipe && getChildCount() != 0 && super.onInterceptTouchEvent(event);
    }
    public void setSwipeEnable(boolean swipe) {
        this.swipe = swipe;
    }
}
