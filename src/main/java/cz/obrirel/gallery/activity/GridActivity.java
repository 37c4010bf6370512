/*
 * Grid of thumbnails; tapping one opens the gallery screen at that position with the same settings
 * and callback. onCreate sets the grid theme, reads placeholder and column options, picks the
 * column count by orientation, scrolls near the selected image and reports gridEntered. After the
 * first layout, a one-shot global layout listener lets the toolbar scroll away only if the grid
 * content overflows its view. exit(), run by finish(), reports gridExit.
 */
package cz.obrirel.gallery.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout.LayoutParams;

import cz.obrirel.gallery.IGallery2;
import cz.obrirel.gallery.OnGridClickListener;
import cz.obrirel.gallery.R;
import cz.obrirel.gallery.grid.GridImagesAdapter;
import cz.obrirel.gallery.item.Gallery;
import cz.obrirel.gallery.util.GalleryUtils;

public final class GridActivity extends BaseActivity implements OnGridClickListener, ViewTreeObserver.OnGlobalLayoutListener {


	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// The theme must be set before super.onCreate inflates the layout. This is skipped when
		// the Intent has no extras.
		if (getIntent().getExtras() != null)
			setTheme(getIntent().getIntExtra("grid_theme", 0));

		int placeholder = getIntent().getIntExtra("image_placeholder", -1);
		int placeholderBg = getIntent().getIntExtra("image_background_color", 0);
		int spanCountPortrait = getIntent().getIntExtra("span_count_portrait", 0);
		int spanCountLandscape = getIntent().getIntExtra("span_count_landscape", 0);

        // Read here only to forward it to the gallery screen. BaseActivity does not change mTheme.
        mTheme = getIntent().getIntExtra("gallery_theme", R.style.GalleryTheme);
        super.onCreate(savedInstanceState);

		ActionBar abar = getSupportActionBar();
		if (abar != null) {
			abar.setDisplayHomeAsUpEnabled(true);
		}

		GridImagesAdapter gridImagesAdapter = new GridImagesAdapter(this, mImageUrlList, placeholder, placeholderBg);
		gridImagesAdapter.setOnGridClickListener(this);
		// The initial 2 stays only when orientation is neither portrait nor landscape.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridLayoutManager.setSpanCount(spanCountPortrait == 0 ? 2 : spanCountPortrait);

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Integer division truncates, and one extra column is added; for example, 1920 px
			// width with 300 px images gives 6, then 7 columns.
			int landscapeSpanCount = displayMetrics.widthPixels / getResources().getDimensionPixelSize(R.dimen.gallery_image_size);
			landscapeSpanCount++;
			gridLayoutManager.setSpanCount(spanCountLandscape == 0 ? landscapeSpanCount : spanCountLandscape);
		}

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(gridImagesAdapter);
		// Removed again in onGlobalLayout, so the scroll check runs after the first layout only.
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		if(mImageSelectedPosition > 0){
			// Scrolls to the item before the selected one; for example, 5 scrolls to 4. Position 0
			// needs no scroll.
			recyclerView.scrollToPosition(mImageSelectedPosition -1);
		}

		IGallery2 gallery = mCb.get();
		if (gallery != null) {
			gallery.gridEntered();
		}
	}


	@Override
	protected int getResourceLayoutId() {
		return R.layout.activity_grid;
	}

    @Override
    protected void exit() {
		IGallery2 gallery = mCb.get();
		if (gallery != null) {
			gallery.gridExit();
		}
	}


	@Override
	public void onGridClick(final int position) {

		// In online-only mode, a tap without a connection shows a dialog instead of opening the
		// gallery. Both branches build the same gallery request.
		if (mOnlineOnly) {

			if (GalleryUtils.isInternetConnected(GridActivity.this)) {
				Gallery.with(GridActivity.this, mImageUrlList)
						.overridePendingTransition(mTransition)
						.setSelectedImagePosition(position)
						.setGalleryTheme(mTheme)
						.setInfinity(mInfinity)
						.setOnlineOnly(mOnlineOnly)
						.setGridIcon(mGridIcon)
						.setCB(mCb.get())
						.show();

			} else {
				GalleryUtils.showNoInternetDialog(GridActivity.this);
			}
		} else {

			Gallery.with(GridActivity.this, mImageUrlList)
					.overridePendingTransition(mTransition)
					.setSelectedImagePosition(position)
					.setGalleryTheme(mTheme)
					.setInfinity(mInfinity)
					.setOnlineOnly(mOnlineOnly)
					.setGridIcon(mGridIcon)
					.setCB(mCb.get())
					.show();
		}
	}


	@Override
	public void onGlobalLayout() {

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		// Removed first so later layouts do not repeat the check or reset the toolbar flags.
		recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		if (isRecyclerScrollable(recyclerView)) {
			enableToolbarScroll();

		} else {
			disableToolbarScroll();
		}
	}


	private void enableToolbarScroll() {

		LayoutParams params = getToolbarParam();
		if (params == null) {
			return;
		}

		// The toolbar hides as the grid scrolls up, comes back on any downward scroll, and snaps
		// to fully shown or hidden.
		params.setScrollFlags(LayoutParams.SCROLL_FLAG_SCROLL |
				LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
				LayoutParams.SCROLL_FLAG_SNAP);
	}

	private void disableToolbarScroll() {

		LayoutParams params = getToolbarParam();
		if (params == null) {
			return;
		}

		// Zero flags pin the toolbar, for grids that fit on screen.
		params.setScrollFlags(0);
	}

	private Toolbar getToolbar() {
		return findViewById(R.id.toolbar);
	}

	@Nullable
	private LayoutParams getToolbarParam() {

		Toolbar toolbar = getToolbar();
		if (toolbar == null) {
			return null;
		}

		// The cast expects the toolbar's parent to be an AppBarLayout; any other parent throws
		// ClassCastException.
		return (LayoutParams) toolbar.getLayoutParams();
	}


	public boolean isRecyclerScrollable(RecyclerView recyclerView) {
		// Scrollable when the content range exceeds the view size on either axis; this is only
		// meaningful after layout, when width and height are set.
		return recyclerView.computeHorizontalScrollRange() > recyclerView.getWidth()
				|| recyclerView.computeVerticalScrollRange() > recyclerView.getHeight();
	}
}
