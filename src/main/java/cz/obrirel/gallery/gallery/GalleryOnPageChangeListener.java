/*
 * Keeps a toolbar title and a gallery callback in step with a ViewPager whose adapter is a
 * GalleryPagerAdapter. In infinity mode that adapter adds a copy of the last image before the
 * first and a copy of the first after the last. When a copy is selected, onPageSelected notes the
 * real page that shows the same image, and onPageScrollStateChanged jumps there without animation
 * once scrolling goes idle. onPageScrolled reports each settled page to a weakly held callback.
 */
package cz.obrirel.gallery.gallery;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cz.obrirel.gallery.IGallery2;
import cz.obrirel.gallery.R;

import java.lang.ref.WeakReference;

public class GalleryOnPageChangeListener implements ViewPager.OnPageChangeListener {

    private final ViewPager mViewPager;
    private final Context mContext;
    private Toolbar mToolbar;
    /**
     * Starts as an empty reference, so get() can be called before setCb, and the callback is never
     * kept alive by this listener.
     */
    private WeakReference<IGallery2> mCallback = new WeakReference<>(null);
    /**
     * Pager index to jump to once scrolling stops, or -1 when no jump is pending.
     */
    private int jumpPosition = -1;
    private boolean mInfinity;
    private boolean mFullscreen;

    public GalleryOnPageChangeListener(Context context, ViewPager viewPager) {
        mContext = context;
        mViewPager = viewPager;
    }

    public GalleryOnPageChangeListener(Context context, ViewPager viewPager, Toolbar toolbar) {
        mContext = context;
        mViewPager = viewPager;
        mToolbar = toolbar;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mCallback !=  null) {
            IGallery2 gallery = mCallback.get();
            if (gallery != null) {
                // Reports only once the pager has settled exactly on a page. In infinity mode the
                // leading copy page is not counted, and the copy pages are not reported: the jump
                // off them reports the real page.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    if (!mInfinity) {
                        gallery.galleryElementChange(position, mFullscreen);
                    } else if (position > 0 && position < mViewPager.getAdapter().getCount() - 1) {
                        gallery.galleryElementChange(position - 1, mFullscreen);
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        GalleryPagerAdapter adapter = (GalleryPagerAdapter) mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        if (mInfinity) {
            // Example with 3 images: selecting copy page 0 queues a jump to page 3 and titles it
            // as image 2, while selecting copy page 4 queues a jump to page 1 and titles it as
            // image 0.
            if (position == 0) {
                jumpPosition = adapter.getRealCount();
                setToolbarTitle(adapter.getRealCount() - 1);
            } else if (position == adapter.getRealCount() + 1) {
                jumpPosition = 1;
                setToolbarTitle(0);
            } else {
                setToolbarTitle(position - 1);
            }
        } else {
            setToolbarTitle(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Waiting for idle lets the swipe onto the copy page finish first, and the jump lands on a
        // page with the same image, so nothing visibly changes.
        if (state == ViewPager.SCROLL_STATE_IDLE && jumpPosition >= 0 && mInfinity) {
            mViewPager.setCurrentItem(jumpPosition, false);
            jumpPosition = -1;
        }
    }

    public void setInfinity(boolean infinity) {
        mInfinity = infinity;
        // Refreshes the title so that its page total follows the new mode.
        setToolbarTitle(mViewPager.getCurrentItem());
    }

    public void setCb(IGallery2 callback, boolean fullscreen) {
        mCallback = new WeakReference<>(callback);
        mFullscreen = fullscreen;
    }

    /**
     * position is a 0-based image index; the title shows it 1-based next to the total, which in
     * infinity mode leaves out the two copy pages.
     */
    private void setToolbarTitle(int position) {
        if (mToolbar == null || mViewPager.getAdapter() == null) return;
        if (mInfinity) {
            mToolbar.setTitle(mContext.getString(R.string.gallery_z, position + 1, mViewPager.getAdapter().getCount() - 2));
        } else {
            mToolbar.setTitle(mContext.getString(R.string.gallery_z, position + 1, mViewPager.getAdapter().getCount()));
        }
    }
}
