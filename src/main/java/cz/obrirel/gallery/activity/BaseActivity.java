/*
 * Shared setup for the gallery and grid screens. onCreate reads the image list and display flags
 * from the launching Intent, installs the toolbar as the action bar with the given title, and
 * restores the IGallery2 callback. Subclasses supply the layout through getResourceLayoutId and a
 * hook exit(), which finish() runs after super.finish(). The callback is written to the saved
 * instance state, so a recreated activity prefers that copy over the Intent's. Home and back both
 * go through onBackPressed, which adds a slide animation when transitions are on.
 */
package cz.obrirel.gallery.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cz.obrirel.gallery.IGallery2;
import cz.obrirel.gallery.R;
import cz.obrirel.gallery.item.GalleryItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base activity for the gallery and grid screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Gallery start position
     */
    protected int mImageSelectedPosition;

    /**
     * List of images for the adapter
     */
    ArrayList<GalleryItem> mImageUrlList;

    /**
     * Holds the callback strongly: the unparcelled instance has no other owner. Starts empty so
     * that mCb.get() returns null instead of throwing when no callback was passed. Every caller
     * checks that result for null.
     */
    protected AtomicReference<IGallery2> mCb = new AtomicReference<>(null);

    /**
     * Gallery theme id
     */
    protected int mTheme;

    /**
     * Gallery transition
     */
    protected boolean mTransition;

    /**
     * Gallery use only internet
     */
    protected boolean mOnlineOnly;

    /**
     * Gallery toolbar icon grid
     */
    protected boolean mGridIcon;

    /**
     * Gallery infinity scroll
     */
    protected boolean mInfinity;

    /**
     * Set in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    Toolbar mToolbar;

    protected abstract int getResourceLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, or the toolbar lookup returns null.
        setContentView(getResourceLayoutId());

        // Stays null when the Intent has no list; subclasses check for null before using it.
        mImageUrlList = getIntent().getParcelableArrayListExtra("image_url_list");

        mTransition = getIntent().getBooleanExtra("transition", false);
        mOnlineOnly = getIntent().getBooleanExtra("online_only", false);
        mGridIcon = getIntent().getBooleanExtra("grid_icon", false);
        // Unlike the other flags, infinite scrolling is on unless the caller turns it off.
        mInfinity = getIntent().getBooleanExtra("infinity", true);
        mImageSelectedPosition = getIntent().getIntExtra("image_selected_position", 0);
        final CharSequence charSequence = getIntent().getCharSequenceExtra("toolbar_title");

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar abar = getSupportActionBar();
        if (abar != null) {
            abar.setDisplayHomeAsUpEnabled(true);
            abar.setHomeButtonEnabled(true);
            abar.setTitle(charSequence);
            // The title goes on both the action bar and the toolbar view.
            mToolbar.setTitle(charSequence);
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            IGallery2 callback;

            // A missing "CB" extra gives null here, so mCb then holds null rather than staying
            // unchanged.
            callback = extras.getParcelable("CB");
            mCb = new AtomicReference<>(callback);

            // A saved callback overrides the one from the Intent. This is checked only when the
            // Intent has extras.
            if (savedInstanceState != null &&
                    savedInstanceState.containsKey("CB")) {
                callback = savedInstanceState.getParcelable("CB");
                mCb = new AtomicReference<>(callback);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null callback is saved as a null entry, so after recreation containsKey is true and
        // the restored value is null again.
        outState.putParcelable("CB", mCb.get());
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every finish() call, including the one made when the back press finishes the
        // activity.
        exit();
    }

    protected abstract void exit();


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Treats the toolbar home button as back, so it also gets the slide animation.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mTransition) {
            // Must follow super.onBackPressed(), which starts the finish that this animation
            // applies to.
            overridePendingTransition(R.anim.gallery_slide_in_left, R.anim.gallery_slide_out_right);
        }
    }
}
