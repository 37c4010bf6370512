/*
 * A ViewPager that can refuse touch input, either when input is disabled or when it is set
 * online-only and no connection is present. It reports each newly settled page index to a callback
 * through its own onPageScrolled override, which ViewPager calls while scrolling, so no listener
 * needs registering for that report. performClick passes the current item to a gallery click
 * listener when one is set, and otherwise falls back to the usual click handling.
 */
package cz.obrirel.gallery.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import cz.obrirel.gallery.util.GalleryUtils;
import cz.obrirel.gallery.widget.GalleryView;

public class GalleryViewPager extends ViewPager implements ViewPager.OnPageChangeListener {

    public interface IGalleryViewPager {
        void currentIndex(int index);
    }

    /**
     * Starts at Integer.MIN_VALUE, so the first settled page, even index 0, is reported.
     */
    private int mLastIndex = Integer.MIN_VALUE;
    private IGalleryViewPager mCallback;
    private GalleryView.OnGalleryViewClickListener mListener;
    private boolean mOnlineOnly = false;
    private boolean mEnabled = true;


    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(IGalleryViewPager callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (getContext() != null) {
                if (!mEnabled) {
                    return false;
                }
                // A touch while offline shows the no-internet dialog and is consumed by no one.
                if (mOnlineOnly && !GalleryUtils.isInternetConnected(getContext())) {
                    GalleryUtils.showNoInternetDialog(getContext());
                    return false;
                }
                return super.onTouchEvent(ev);
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (getContext() != null) {
                if (!mEnabled) {
                    return false;
                }
                // Unlike onTouchEvent, this path shows no dialog.
                if (mOnlineOnly && !GalleryUtils.isInternetConnected(getContext())) {
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager checks that overrides of this method call the super method.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if (mCallback != null) {
            // A page is reported only when it differs from the last report and the pager rests
            // exactly on it, so scroll frames in between and repeated settles on one page are
            // skipped.
            if (mLastIndex != position) {
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    mCallback.currentIndex(position);
                    mLastIndex = position;
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean performClick() {
        if (mListener != null) {
            // Returning true here skips the View's default click handling.
            mListener.onGalleryViewClick(getCurrentItem());
            return true;
        }
        return super.performClick();
    }

    public void setOnClickListener(GalleryView.OnGalleryViewClickListener listener) {
        mListener = listener;
    }

    public void setOnlineOnly(boolean onlineOnly) {
        this.mOnlineOnly = onlineOnly;
    }

    /**
     * Turning input off blocks both touch handling and interception.
     */
    public void setUserInputEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
