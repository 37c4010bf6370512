package cz.obrirel.gallery.item;

import android.content.Context;

import cz.obrirel.gallery.IGallery2;

import java.util.List;

/**
 * Shared state of the Gallery and Grid builders; show() sends these fields to the activity as
 * intent extras.
 */
abstract public class Base<T extends Base> {
    /**
     * These strings are the intent extra keys. Renaming one changes the key the value is sent
     * under.
     */
    public static final String IMAGE_URL_LIST = "image_url_list";
    public static final String TOOLBAR_TITLE = "toolbar_title";
    public static final String SPAN_COUNT_PORTRAIT = "span_count_portrait";
    public static final String SPAN_COUNT_LANDSCAPE = "span_count_landscape";
    public static final String IMAGE_PLACEHOLDER = "image_placeholder";
    public static final String IMAGE_BACKGROUND_COLOR = "image_background_color";
    public static final String IMAGE_SELECTED_POSITION = "image_selected_position";
    public static final String CB = "CB";
    public static final String TRANSITION = "transition";
    public static final String GALLERY_THEME = "gallery_theme";
    public static final String GRID_THEME = "grid_theme";
    public static final String ONLINE_ONLY = "online_only";
    public static final String GRID_ICON = "grid_icon";
    public static final String INFINITY = "infinity";
    /**
     * Callback for {@link AppCompatActivity} to {@link Gallery} or {@link Grid}
     * and then back to {@link AppCompatActivity} again.
     */
    protected IGallery2 mCb;

    /**
     * List of images which want to be shown throw {@link Gallery} or {@link Grid}
     */
    List<GalleryItem> mImageUrlList;
    /**
     * Context of {@link AppCompatActivity}
     */
    Context mContext = null;
    /**
     * The color for Grid item background, 0 for unset (GridImagesAdapter then tints the accent)
     */
    int mBackgroundColor = 0;
    /**
     * Image placeholder picture for Grid item
     */
    int mPlaceHolder = -1;
    /**
     * Toolbar title on {@link GridActivity}
     */
    CharSequence mToolbarTitle = "";
    /**
     * Number of span for {@link GridActivity} and {@link GridImagesAdapter}
     */
    int mSpanCountPortrait = 0;
    /**
     * Number of span for {@link GridActivity} and {@link GridImagesAdapter}
     */
    int mSpanCountLandscape = 0;
    /**
     * Define app opening transition when {@link Gallery} or {@link Grid} will be showed
     */
    boolean mTransition = false;
    /**
     * Define position where image shows for {@link GridImagesAdapter} and {@link Gallery}
     */
    int mImageSelectedPosition;
    /**
     * Define which color theme use on {@link GalleryActivity}
     */
    int mGalleryTheme;
    /**
     * Define which color theme use on {@link GridActivity}
     */
    int mGridTheme;
    /**
     * Show pictures on grid activity are only online
     */
    boolean mOnlineOnly = false;
    /**
     * Show icon "Grid" in {@link GalleryActivity}
     */
    boolean mGridIcon = false;
    /**
     * Should gallery scroll infinite?
     */
    boolean mInfinity;

    /**
     * Both subclasses start their activity here and do nothing when the context is null.
     */
    abstract public void show();

    /**
     * The cast is valid only when T is the subclass's own type.
     */
    @SuppressWarnings("unchecked")
    public T setCB(IGallery2 cb) {
        // Must be set before show(), which puts it into the intent.
        mCb = cb;
        return (T) this;
    }
}
