/*
 * Shows an image pager with left and right arrow buttons and a bottom button. setImageList builds
 * a fresh adapter and sets up the page listener, arrow visibility and start page for either
 * wrap-around (infinity) or bounded paging. In infinity mode the real pages sit at positions 1 to
 * getRealCount(), past a leading copy page. Arrow and bottom-button clicks pass through onClick,
 * which first enforces the online-only setting. The pager reports positions back through
 * currentIndex, which translates them for the IGallery callback given to setCallback, and a
 * gesture detector turns single taps on the pager into pager clicks.
 */
package cz.obrirel.gallery.widget;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import cz.obrirel.gallery.IGallery;
import cz.obrirel.gallery.IGallery2;
import cz.obrirel.gallery.R;
import cz.obrirel.gallery.gallery.GalleryOnPageChangeListener;
import cz.obrirel.gallery.gallery.GalleryPagerAdapter;
import cz.obrirel.gallery.gallery.GalleryViewPager;
import cz.obrirel.gallery.item.GalleryItem;
import cz.obrirel.gallery.item.Grid;
import cz.obrirel.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryView extends FrameLayout implements View.OnClickListener, GalleryViewPager.IGalleryViewPager {

  public static final String TAG = "cz.obrirel.gallery.widget.GalleryView";

  private final Context mContext;
  private GalleryPagerAdapter mAdapter;
  private GalleryOnPageChangeListener mListener;
  private ImageView mImageViewLeft;
  private ImageView mImageViewRight;
  private Button mBottomButton;
  private GalleryViewPager mGalleryViewPager;
  private IGallery mGalleryCallback;
  private List<GalleryItem> mImages;
  /**
   * When true, clicks while offline show a dialog instead of acting. The same flag is passed to
   * the pager and to the grid.
   */
  private boolean mOnlineOnly = false;
  private OnBottomButtonClickListener mOnBottomButtonClickListener;
  /**
   * Kept so that the next setImageList call can detach this bounded-mode listener before it adds a
   * new one.
   */
  private ViewPager.OnPageChangeListener mArrowListener;
  /**
   * Pager position of the first real image. It is 1 in infinity mode, past the leading copy page,
   * and 0 in bounded mode.
   */
  private int indexOfFirst = 0;

  public interface OnBottomButtonClickListener {
    void onBottomButtonClick();
  }
  public GalleryView(@NonNull Context context) {
    this(context, null);
  }

  public GalleryView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GalleryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // initView runs before mContext is assigned, so it must use its parameter rather than the
    // field.
    initView(context);
    mContext = context;
  }

  public GalleryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
    mContext = context;
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.gallery_view, this, true);
    // The detector must exist before the touch listener below can feed it events. Its field is
    // declared near the end of the class.
    mTapDetector = new GestureDetector(context, new GestureClick());

    // This placeholder adapter has no images and a null scale type, and setImageList replaces it.
    mAdapter = new GalleryPagerAdapter(context, null);
    mAdapter.setZoomable(false);
    mGalleryViewPager = findViewById(R.id.galleryViewPager);
    mGalleryViewPager.setAdapter(mAdapter);
    // Returning false leaves the event unconsumed, so the pager still swipes. The detector only
    // watches for single taps.
    mGalleryViewPager.setOnTouchListener((v, event) -> {
      mTapDetector.onTouchEvent(event);
      return false;
    });

    mListener = new GalleryOnPageChangeListener(context, mGalleryViewPager);
    mGalleryViewPager.addOnPageChangeListener(mListener);

    mImageViewLeft = findViewById(R.id.imageViewLeft);
    mImageViewLeft.setOnClickListener(this);

    mImageViewRight = findViewById(R.id.imageViewRight);
    mImageViewRight.setOnClickListener(this);

    mBottomButton = findViewById(R.id.buttonBottom);
    mBottomButton.setOnClickListener(this);

    // An alpha of 50 out of 255 gives a faint tint of the accent colour, about 20 percent opaque.
    setBackgroundColor(ColorUtils.setAlphaComponent(GalleryUtils.getThemeAccentColor(context), 50));
  }

  public void setImageList(ArrayList<GalleryItem> images) {
    setImageList(images, true, null);
  }

  public void setImageList(ArrayList<GalleryItem> images, boolean allowInfinityScroll) {
    setImageList(images, allowInfinityScroll, null);
  }

  public void setImageList(ArrayList<GalleryItem> images, ImageView.ScaleType scaleType) {
    setImageList(images, true, scaleType);
  }

  /**
   * Arrows show only for more than one image. With exactly one image, swiping is also disabled at
   * the end of this method.
   */
  public void setImageList(ArrayList<GalleryItem> images, boolean allowInfinityScroll, ImageView.ScaleType scaleType) {
    if(images.size() > 1) {
      mImageViewLeft.setVisibility(View.VISIBLE);
      mImageViewRight.setVisibility(View.VISIBLE);
    } else {
      mImageViewLeft.setVisibility(View.GONE);
      mImageViewRight.setVisibility(View.GONE);
    }

    mImages = images;
    // A new adapter is built on every call so the scale type can change. Infinity is set on both
    // the page listener and the adapter, so the two treat positions the same way.
    mAdapter = new GalleryPagerAdapter(getContext(), scaleType);
    mListener.setInfinity(allowInfinityScroll);
    mAdapter.setInfinity(allowInfinityScroll);
    mAdapter.setZoomable(false);
    mAdapter.setImageList(images);
    mGalleryViewPager.setAdapter(mAdapter);
    // Removes the bounded-mode listener left by an earlier call, so listeners don't pile up when
    // the list is replaced.
    mGalleryViewPager.removeOnPageChangeListener(mArrowListener);

    if(allowInfinityScroll){
      indexOfFirst = 1;
    } else {
      indexOfFirst = 0;
      mImageViewLeft.setVisibility(View.GONE);
      mArrowListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
          // Hides the left arrow on the first page and the right arrow on the last. With 3 images,
          // position 0 hides left, position 2 hides right, and position 1 shows both.
          if (mGalleryViewPager.getCurrentItem() == indexOfFirst) {
            mImageViewLeft.setVisibility(View.GONE);
          } else if(mImageViewLeft.getVisibility() != View.VISIBLE){
            mImageViewLeft.setVisibility(View.VISIBLE);
          }

          if(mGalleryViewPager.getCurrentItem() == mAdapter.getRealCount() - 1){
            mImageViewRight.setVisibility(View.GONE);
          } else if(mImageViewRight.getVisibility() != View.VISIBLE){
            mImageViewRight.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
      };
      mGalleryViewPager.addOnPageChangeListener(mArrowListener);
    }

    mGalleryViewPager.setCurrentItem(indexOfFirst, false);
    setUserInputEnabled(images.size() != 1);
  }

  public void setUserInputEnabled(boolean enabled) {
    mGalleryViewPager.setUserInputEnabled(enabled);
  }

  public void setLeftRightButtonIconColor(@ColorInt int color) {
    // From Android Q on, BlendModeColorFilter is used, and older versions get the PorterDuff
    // filter with the same SRC_ATOP rule. SRC_ATOP tints the icon while keeping its transparent
    // areas.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      //noinspection ConstantConditions
      BlendModeColorFilter filter = new BlendModeColorFilter(color, BlendMode.SRC_ATOP);
      // mutate gives each drawable its own state, so the tint does not reach other users of the
      // same resource drawable.
      mImageViewLeft.getDrawable().mutate().setColorFilter(filter);
      mImageViewRight.getDrawable().mutate().setColorFilter(filter);
    } else {
      @SuppressWarnings("deprecation")
      PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      mImageViewLeft.getDrawable().mutate().setColorFilter(filter);
      mImageViewRight.getDrawable().mutate().setColorFilter(filter);
    }
  }

  public void setLeftRightButtonBackground(Drawable drawable) {
    mImageViewLeft.setBackground(drawable);
    mImageViewRight.setBackground(drawable);
  }

  public void setBottomButtonVisibility(int visibility){
    mBottomButton.setVisibility(visibility);
  }

  public void setLeftRightButtonBackgroundResource(int resId) {
    mImageViewLeft.setBackgroundResource(resId);
    mImageViewRight.setBackgroundResource(resId);
  }

  public void setLeftRightButtonBackgroundColor(@ColorInt int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      //noinspection ConstantConditions
      BlendModeColorFilter filter = new BlendModeColorFilter(color, BlendMode.SRC_IN);
      mImageViewLeft.getBackground().mutate().setColorFilter(filter);
      mImageViewRight.getBackground().mutate().setColorFilter(filter);
    } else {
      @SuppressWarnings("deprecation")
      PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
      mImageViewLeft.getBackground().mutate().setColorFilter(filter);
      mImageViewRight.getBackground().mutate().setColorFilter(filter);
    }
  }

  public void setLeftRightButtonVisibility(int visibility) {
    mImageViewLeft.setVisibility(visibility);
    mImageViewRight.setVisibility(visibility);
  }

  public GalleryViewPager getViewPager() {
    return mGalleryViewPager;
  }

  public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    mGalleryViewPager.addOnPageChangeListener(listener);
  }

  public void setBottomButtonText(@StringRes int resId) {
    mBottomButton.setText(resId);
  }

  public void setBottomButtonText(CharSequence text) {
    mBottomButton.setText(text);
  }

  public void setBottomButtonTextSize(float textSize) {
    mBottomButton.setTextSize(textSize);
  }

  public void setBottomButtonTextColor(@ColorInt int textColor) {
    mBottomButton.setTextColor(textColor);
  }

  public void setBottomButtonBackground(Drawable drawable) {
    mBottomButton.setBackground(drawable);
  }

  public void setBottomButtonBackgroundResource(@DrawableRes int backgroundResource) {
    mBottomButton.setBackgroundResource(backgroundResource);
  }

  public void setOnlineOnly(boolean onlineOnly) {
    mOnlineOnly = onlineOnly;
    // The flag is stored for onClick and the grid, and it is also passed to the pager.
    mGalleryViewPager.setOnlineOnly(onlineOnly);

  }

  public void setOnBottomButtonClickListener(OnBottomButtonClickListener listener) {
    mOnBottomButtonClickListener = listener;
  }

  public void setOnGalleryViewClickListener(OnGalleryViewClickListener listener) {
    // Hands the listener to the pager, whose clicks come from single taps that GestureClick routes
    // through performClick.
    mGalleryViewPager.setOnClickListener(listener);
  }

  /**
   * Stores cb and registers this view with the pager so the pager can report positions through
   * currentIndex. If there is no pager, nothing is stored and false is returned.
   */
  public boolean setCallback(IGallery cb) {
    if(mGalleryViewPager != null){
      mGalleryCallback = cb;
      mGalleryViewPager.setCallback(this);
      return true;
    }

    return false;
  }

  /**
   * Both this method and setCB pass cb and open straight to the page-change listener.
   */
  public void setCallback2(IGallery2 cb, boolean open){
    setCB(cb, open);
  }

  public void setCB(IGallery2 cb, boolean open){
    mListener.setCb(cb, open);
  }

  public interface OnGalleryViewClickListener {
    void onGalleryViewClick(int position);
  }

  @Override
  public void onClick(View view) {
    // With online-only set and no connection, the dialog replaces every action below, including
    // the callback.
    if (mOnlineOnly && !GalleryUtils.isInternetConnected(mContext)) {
      GalleryUtils.showNoInternetDialog(mContext);
    } else {
      if (view == mImageViewLeft) {
        // In infinity mode the arrows wrap around. Left from the first real page jumps to
        // getRealCount(), and right from there jumps back to indexOfFirst. With 4 images, left at
        // position 1 goes to 4 and right at 4 goes to 1. Otherwise each arrow moves one page
        // without animation.
        if (mGalleryViewPager.getCurrentItem() == indexOfFirst && mAdapter.mInfinity)
          mGalleryViewPager.setCurrentItem(mAdapter.getRealCount(), false);
        else mGalleryViewPager.setCurrentItem(mGalleryViewPager.getCurrentItem() - 1, false);
      }
      if (view == mImageViewRight) {
        if (mGalleryViewPager.getCurrentItem() == mAdapter.getRealCount() && mAdapter.mInfinity)
          mGalleryViewPager.setCurrentItem(indexOfFirst, false);
        else mGalleryViewPager.setCurrentItem(mGalleryViewPager.getCurrentItem() + 1, false);
      }

      // A custom listener takes precedence over the default grid. The grid path is skipped before
      // setImageList and for an empty list.
      if (view == mBottomButton) {
        if (mOnBottomButtonClickListener != null) {
          mOnBottomButtonClickListener.onBottomButtonClick();
        } else if (mImages != null && !mImages.isEmpty()) {
          Grid.with(mContext, mImages)
            .setToolbarTitle(getResources().getString(R.string.gallery_name))
            .setOnlineOnly(mOnlineOnly)
            .show();
        }
      }

      // This runs after any click that passes the online check, including arrow clicks, not just
      // bottom-button clicks.
      if (mGalleryCallback != null) {
        mGalleryCallback.galleryListingShown();
      }
    }
  }

  @Override
  public void currentIndex(int i) {
    // Example in infinity mode with 3 images: positions 1, 2 and 3 report 0, 1 and 2, while copy
    // positions 0 and 4 report nothing. In bounded mode the position is passed on unchanged.
    if (mGalleryCallback != null) {
      // In infinity mode the leading copy page is not counted and the copy pages are not reported.
      if (!mAdapter.mInfinity) {
        mGalleryCallback.galleryElementChange(i);
      } else if (i > 0 && i <= mAdapter.getRealCount()) {
        mGalleryCallback.galleryElementChange(i - 1);
      }
    }
  }

  private GestureDetector mTapDetector;

  private class GestureClick extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapUp(@NonNull MotionEvent e) {
      // performClick fires the pager's click listener, and its result tells the detector whether
      // the tap was handled.
      return mGalleryViewPager.performClick();
    }
  }
}
