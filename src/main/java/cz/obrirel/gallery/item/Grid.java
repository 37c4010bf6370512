package cz.obrirel.gallery.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cz.obrirel.gallery.R;
import cz.obrirel.gallery.activity.GridActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Grid} helps to easily create {@link GridActivity}, which display grid of images.
 */
public class Grid extends Base {
    
    /**
     * Private; instances come only from with(). The list is kept by reference until show().
     */
    private Grid(Context context, @NonNull List<GalleryItem> imageUrlList) {
        mImageUrlList = imageUrlList;
        mContext = context;
    }

    /**
     * Setup grid module and save actual {@link AppCompatActivity}
     *
     * @param context      app context
     * @param imageUrlList list of urls of all images which need to be showed
     * @return grid
     */
    public static Grid with(Context context, List<GalleryItem> imageUrlList) {
        // imageUrlList must not be null, because show() copies it.
        return new Grid(context, imageUrlList);
    }

    /**
     * Set the Title for Toolbar on {@link GridActivity}
     *
     * @param toolbarTitle title text
     * @return grid
     */
    public Grid setToolbarTitle(CharSequence toolbarTitle) {
        mToolbarTitle = toolbarTitle;
        return this;
    }

    /**
     * Set the Title for Toolbar on {@link GridActivity}
     *
     * @param toolbarTitleId resource ID of title
     * @return grid
     */
    public Grid setToolbarTitle(@StringRes int toolbarTitleId) {
        // With a null context the resource is ignored and the previous title stays.
        if (mContext != null) {
            mToolbarTitle = mContext.getString(toolbarTitleId);
        }
        return this;
    }

    /**
     * Scroll to desired image position
     *
     * @param position image position
     * @return grid
     */
    public Grid scrollToPosition(int position) {
        // Stored in the same field as Gallery's selected position and sent as
        // IMAGE_SELECTED_POSITION.
        mImageSelectedPosition = position;
        return this;
    }

    /**
     * Set the app opening transition when activity will be started
     *
     * @param overridePendingTransition usually true
     * @return grid
     */
    public Grid overridePendingTransition(boolean overridePendingTransition) {
        mTransition = overridePendingTransition;
        return this;
    }

    /**
     * Set how many spans {@link GridImagesAdapter} will have on Portrait orientation
     *
     * @param spanCountPortrait span count
     * @return grid
     */
    public Grid setSpanCountPortrait(int spanCountPortrait) {
        // Defaults to 0 when not called. The value is not checked here.
        mSpanCountPortrait = spanCountPortrait;
        return this;
    }

    /**
     * Set how many spans {@link GridImagesAdapter} will have on Landscape orientation
     *
     * @param spanCountLandscape span count
     * @return grid
     */
    public Grid setSpanCountLandscape(int spanCountLandscape) {
        // Defaults to 0 when not called. The value is not checked here.
        mSpanCountLandscape = spanCountLandscape;
        return this;
    }

    /**
     * Set placeholder image for the item in {@link GridImagesAdapter}
     *
     * @param imagePlaceHolder placeholder drawable
     * @return grid
     */
    public Grid setPlaceHolder(int imagePlaceHolder) {
        // -1 is the default, and GridImagesAdapter replaces it with the library placeholder.
        mPlaceHolder = imagePlaceHolder;
        return this;
    }

    /**
     * Set the color for grid item background
     *
     * @param backgroundColor background color
     * @return grid
     */
    public Grid setBackgroundColor(int backgroundColor) {
        // GridImagesAdapter reads 0 as unset and uses the accent tint instead. Unless set, 0 is
        // sent.
        mBackgroundColor = backgroundColor;
        return this;
    }

    /**
     * Set color {@link cz.obrirel.gallery.R.color} for {@link GalleryActivity} UI (toolbar, icon, etc.)
     *
     * @param galleryTheme use color resource {@link cz.obrirel.gallery.R.color}
     * @return grid
     */
    public Grid setGalleryTheme(@ColorRes int galleryTheme) {
        mGalleryTheme = galleryTheme;
        return this;
    }

    /**
     * Set color {@link cz.obrirel.gallery.R.color} for {@link GridActivity} UI (toolbar, icon, etc.)
     *
     * @param gridTheme use color resource {@link cz.obrirel.gallery.R.color}
     * @return grid
     */
    public Grid setGridTheme(@ColorRes int gridTheme) {
        mGridTheme = gridTheme;
        return this;
    }

    /**
     * Show pictures in {@link GalleryActivity} are only online or from SD too
     *
     * @param onlineOnly true for online pictures only
     * @return grid
     */
    public Grid setOnlineOnly(boolean onlineOnly) {
        mOnlineOnly = onlineOnly;
        return this;
    }

    /**
     * Show icon "Grid" in {@link GalleryActivity}
     *
     * @param showGridIcon true to show the icon
     * @return grid
     */
    public Grid setGridIcon(boolean showGridIcon) {
        mGridIcon = showGridIcon;
        return this;
    }

    /**
     * Set whether the image in gallery will start on first picture if the last one is reached
     *
     * @param infinity sets infinite scroll
     * @return grid
     */
    public Grid setInfinity(boolean infinity) {
        mInfinity = infinity;
        return this;
    }

    /**
     * Show builded {@link GridActivity}
     */
    @Override
    public void show() {
        // With a null context show() silently does nothing.
        if (mContext != null) {
            Intent intent = new Intent(mContext, GridActivity.class);
            // The copy is taken now, so later changes to the caller's list are not sent.
            intent.putExtra(IMAGE_URL_LIST, new ArrayList<Parcelable>(mImageUrlList)); // copy into a serializable ArrayList
            intent.putExtra(TOOLBAR_TITLE, mToolbarTitle);
            intent.putExtra(SPAN_COUNT_PORTRAIT, mSpanCountPortrait);
            intent.putExtra(SPAN_COUNT_LANDSCAPE, mSpanCountLandscape);
            intent.putExtra(IMAGE_PLACEHOLDER, mPlaceHolder);
            intent.putExtra(IMAGE_BACKGROUND_COLOR, mBackgroundColor);
            intent.putExtra(GALLERY_THEME, mGalleryTheme);
            intent.putExtra(GRID_THEME, mGridTheme);
            intent.putExtra(IMAGE_SELECTED_POSITION, mImageSelectedPosition);
            intent.putExtra(CB, mCb);
            intent.putExtra(TRANSITION, mTransition);
            intent.putExtra(ONLINE_ONLY, mOnlineOnly);
            intent.putExtra(GRID_ICON, mGridIcon);
            intent.putExtra(INFINITY, mInfinity);
            // When the grid activity is already on top, these extras arrive through onNewIntent,
            // not onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // reuse the grid activity if it is already on top
            mContext.startActivity(intent);

            // This must follow startActivity immediately, and only an Activity can override the
            // animation.
            if (mTransition && mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.gallery_slide_in_right, R.anim.gallery_slide_out_left);
            }
        }
    }
}
