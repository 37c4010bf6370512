/*
 * Supplies the pages of an image gallery to a ViewPager, each inflated from a layout holding a
 * zoomable PhotoView that Glide loads and an optional caption of title and subtitle. In infinity
 * mode the page count gains two copy pages, one at each end, and mapPagerPositionToModelPosition
 * maps them back to the last and first image. The caption container of each live page stays in a
 * set from instantiateItem until destroyItem. A tap on any photo then hides or shows the toolbar
 * and every caption together, and in landscape the system bars as well.
 */
package cz.obrirel.gallery.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import cz.obrirel.gallery.R;
import cz.obrirel.gallery.item.GalleryItem;
import cz.obrirel.gallery.photoview.PhotoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private List<GalleryItem> mImages;
    private final WeakReference<Context> mContext;
    private ImageView.ScaleType mScaleType;
    /**
     * Public and true by default, so a new adapter starts in infinity mode; getCount and
     * instantiateItem read it on every call.
     */
    public boolean mInfinity = true;
    /**
     * Only the constructor taking the image list, window, toolbar and resources turns captions on.
     */
    private final boolean mEnableText;
    private Toolbar mToolbar;
    /**
     * True while the toolbar and captions are shown; each photo tap flips it.
     */
    private boolean mTap = true;
    private final int mDuration = 200; // duration for toolbar and title animation
    /**
     * Caption containers of the pages currently instantiated; a tap animates all of them, not just
     * the tapped page's.
     */
    private final HashSet<LinearLayout> mLinearLayouts = new HashSet<>();
    private boolean mZoomEnabled = true;
    private Window mWindow;
    private Resources mResources;

    public GalleryPagerAdapter(Context context, ImageView.ScaleType type) {
        this.mContext = new WeakReference<>(context);
        mImages = new ArrayList<>();
        mScaleType = type;
        mEnableText = false;
    }

    public GalleryPagerAdapter(Context context, ArrayList<GalleryItem> images, Window window, Toolbar toolbar, Resources resources) {
        this.mContext = new WeakReference<>(context);
        this.mImages = images;
        this.mToolbar = toolbar;
        this.mWindow = window;
        this.mResources = resources;
        mEnableText = true;
    }

    public void setImageList(ArrayList<GalleryItem> list) {
        this.mImages = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mInfinity) {
            // An empty list gives 0 pages rather than two copy pages with nothing to copy.
            // Example: 4 images give 6 pages.
            return mImages.size() == 0 ? 0 : mImages.size() + 2;
        } else {
            return mImages.size();
        }
    }

    public int getRealCount() {
        return mImages.size();
    }

    /**
     * Example with 3 images: pager 0 maps to image 2, pager 4 maps to image 0, and pager 2 maps to
     * image 1.
     */
    private int mapPagerPositionToModelPosition(int position) {
        int target = position;
        if (position == 0) {
            target = getRealCount() - 1;
        } else if (position == getRealCount() + 1) {
            target = 0;
        } else {
            target = position - 1;
        }
        return target;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so view and key are
        // the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext.get());
        View itemView = inflater.inflate(R.layout.gallery_item, container, false);
        GalleryItem image;
        if (mInfinity) {
            image = mImages.get(mapPagerPositionToModelPosition(position));
        } else {
            image = mImages.get(position);
        }
        PhotoView imageView = itemView.findViewById(R.id.image);

        TextView title = itemView.findViewById(R.id.title);
        // Title and subtitle are hidden separately when their text is null or when captions are
        // off.
        if (image.getTitle() != null && mEnableText) {
            title.setText(image.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }

        TextView subtitle = itemView.findViewById(R.id.subtitle);
        if (image.getSubtitle() != null && mEnableText) {
            subtitle.setText(image.getSubtitle());
        } else {
            subtitle.setVisibility(View.GONE);
        }

        LinearLayout linearLayout = itemView.findViewById(R.id.linearLayout);
        mLinearLayouts.add(linearLayout);
        // With captions off, every tracked container is hidden, including the one just added.
        synchronized (mLinearLayouts) {
            for (LinearLayout l : mLinearLayouts) {
                if (!mEnableText) {
                    l.setVisibility(View.GONE);
                }
            }
        }

        // A toolbar moved away from its rest position means a tap has hidden the UI, so the new
        // page starts with its caption hidden too.
        if (mToolbar != null && mToolbar.getTranslationY() != 0) {
            linearLayout.setVisibility(View.GONE);
        }

        initPhotoView(imageView);
        Glide.with(mContext.get())
                .load(image.getUrl())
                .into(imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view from instantiateItem, so its caption container can be found again
        // and dropped from the set.
        ViewGroup view = (ViewGroup) object;
        LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
        synchronized (mLinearLayouts) {
            mLinearLayouts.remove(linearLayout);
        }
        container.removeView((View) object);
    }

    private void initPhotoView(PhotoView photoView) {
        photoView.setOnPhotoTapListener((view, x, y) -> {
            // First tap hides: the toolbar slides up by its bottom edge and each caption slides
            // down by its own bottom, off screen.
            if (mTap) {
                mTap = false;
                if (mToolbar != null) {
                    mToolbar.animate()
                            .setDuration(mDuration)
                            .translationY(-mToolbar.getBottom())
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                if (mResources != null) {
                    int orientation = mResources.getConfiguration().orientation;
                    if (mWindow != null) {
                        // System bars are hidden only in landscape with both window and resources
                        // given, and only after the toolbar animation's duration has passed.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            new Handler().postDelayed(this::hideSystemUI, mDuration);
                        }
                    }
                }
                synchronized (mLinearLayouts) {
                    for (LinearLayout l : mLinearLayouts) {
                        l.setVisibility(mEnableText ? View.VISIBLE : View.GONE);
                        l.animate()
                                .setDuration(mDuration)
                                .translationY(l.getBottom())
                                .setInterpolator(new AccelerateInterpolator())
                                .start();
                    }
                }
            } else {
                // Second tap reverses the first: the toolbar and captions return to translation 0
                // and, under the same landscape condition, the system bar flags are cleared.
                mTap = true;
                if (mToolbar != null) {
                    mToolbar.animate()
                            .setDuration(mDuration)
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                }
                if (mResources != null) {
                    int orientation = mResources.getConfiguration().orientation;
                    if (mWindow != null) {
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            new Handler().postDelayed(this::showSystemUI, mDuration);
                        }
                    }
                }
                synchronized (mLinearLayouts) {
                    for (LinearLayout l : mLinearLayouts) {
                        // Visibility is reset before the slide back because instantiateItem hides
                        // captions on pages created while the UI was hidden.
                        l.setVisibility(mEnableText ? View.VISIBLE : View.GONE);
                        l.animate()
                                .setDuration(mDuration)
                                .translationY(0)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                    }
                }
            }
            photoView.setRotationBy(0f);
        });

        photoView.setScaleType(mScaleType);
        // Scale type and zoom are applied only when a page is created, so setZoomable reaches only
        // pages made after the call.
        photoView.setZoomable(mZoomEnabled);
    }

    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
    }

    public void setInfinity(boolean infinity) {
        this.mInfinity = infinity;
    }

    /**
     * The LAYOUT flags lay content out as if the bars were absent, so the page does not resize
     * when they hide, and IMMERSIVE keeps them hidden until the user swipes in from an edge.
     */
    private void hideSystemUI() {
         mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUI() {
        // Clearing every flag brings the status and navigation bars back.
        mWindow.getDecorView().setSystemUiVisibility(0);
    }
}
