package cz.obrirel.gallery.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import cz.obrirel.gallery.R;
import cz.obrirel.gallery.activity.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Gallery} helps to easily create {@link GalleryActivity}, which display only one image on screen.
 */
public class Gallery extends Base {

    /**
     * Private; instances come only from with(). The list is kept by reference until show().
     */
    private Gallery(Context context, @NonNull List<GalleryItem> imageUrlList) {
        mImageUrlList = imageUrlList;
        mContext = context;
    }

    /**
     * Setup gallery module and save actual {@link AppCompatActivity}
     *
     * @param context      app context
     * @param imageUrlList list of urls of all images which need to be showed
     * @return gallery
     */
    public static Gallery with(Context context, List<GalleryItem> imageUrlList) {
        // imageUrlList must not be null, because show() copies it.
        return new Gallery(context, imageUrlList);
    }

    /**
     * Set the app opening transition when activity will be started
     *
     * @param overridePendingTransition usually true
     * @return gallery
     */
    public Gallery overridePendingTransition(boolean overridePendingTransition) {
        mTransition = overridePendingTransition;
        return this;
    }

    /**
     * Set the selected picture position, which user choose and want to image will be shown
     *
     * @param selectedImagePosition position of the image to show first
     * @return gallery
     */
    public Gallery setSelectedImagePosition(int selectedImagePosition) {
        // Not checked against the list size here.
        mImageSelectedPosition = selectedImagePosition;
        return this;
    }

    /**
     * Set color {@link cz.obrirel.gallery.R.color} for {@link GalleryActivity} UI (toolbar, icon, etc.)
     *
     * @param galleryTheme use color resource {@link cz.obrirel.gallery.R.color}
     * @return gallery
     */
    public Gallery setGalleryTheme(@ColorRes int galleryTheme) {
        mGalleryTheme = galleryTheme;
        return this;
    }

    /**
     * Set color {@link cz.obrirel.gallery.R.color} for {@link GridActivity} UI (toolbar, icon, etc.)
     *
     * @param gridTheme use color resource {@link cz.obrirel.gallery.R.color}
     * @return gallery
     */
    public Gallery setGridThemeForGallery(@ColorRes int gridTheme) {
        // Sent as the GRID_THEME extra, the same key Grid.setGridTheme uses.
        mGridTheme = gridTheme;
        return this;
    }

    /**
     * Show pictures in {@link GalleryActivity} are only online or from SD too
     *
     * @param onlineOnly true for online pictures only
     * @return galery
     */
    public Gallery setOnlineOnly(boolean onlineOnly) {
        mOnlineOnly = onlineOnly;
        return this;
    }

    /**
     * Show icon "Grid" in {@link GalleryActivity}
     *
     * @param showGridIcon true to show the icon
     * @return gallery
     */
    public Gallery setGridIcon(boolean showGridIcon) {
        mGridIcon = showGridIcon;
        return this;
    }

    /**
     * Set whether the image in gallery will start on first picture if the last one is reached
     *
     * @param infinity sets infinite scroll
     * @return gallery
     */
    public Gallery setInfinity(boolean infinity) {
        mInfinity = infinity;
        return this;
    }

    /**
     * Show builded {@link GalleryActivity}
     */
    @Override
    public void show() {
        // With a null context show() silently does nothing.
        if (mContext != null) {
            Intent intent = new Intent(mContext, GalleryActivity.class);
            // The copy is taken now, so later changes to the caller's list are not sent.
            intent.putExtra(IMAGE_URL_LIST, new ArrayList<Parcelable>(mImageUrlList)); // copy into a serializable ArrayList
            intent.putExtra(IMAGE_SELECTED_POSITION, mImageSelectedPosition);
            intent.putExtra(GALLERY_THEME, mGalleryTheme);
            intent.putExtra(GRID_THEME, mGridTheme);
            intent.putExtra(CB, mCb);
            intent.putExtra(TRANSITION, mTransition);
            intent.putExtra(ONLINE_ONLY, mOnlineOnly);
            intent.putExtra(GRID_ICON, mGridIcon);
            intent.putExtra(INFINITY, mInfinity);
            // overridePendingTransition has to follow startActivity immediately to replace that
            // start's animation.
            mContext.startActivity(intent);
            // for show transition to gallery
            if (mTransition && mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.gallery_slide_in_right, R.anim.gallery_slide_out_left);
            }
        }
    }
}
