/*
 * Full-screen pager over the image list. onCreate applies the gallery theme before super.onCreate,
 * builds the pager adapter and page listener with the infinity flag, opens at the selected image,
 * and tells the callback that full screen was entered. exit(), run by finish(), reports
 * fullscreenExited. The grid menu item opens the grid screen with the current settings and then
 * finishes this activity.
 */
package cz.obrirel.gallery.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cz.obrirel.gallery.IGallery2;
import cz.obrirel.gallery.R;
import cz.obrirel.gallery.gallery.GalleryOnPageChangeListener;
import cz.obrirel.gallery.gallery.GalleryPagerAdapter;
import cz.obrirel.gallery.gallery.GalleryViewPager;
import cz.obrirel.gallery.item.Grid;

/**
 * Full-screen gallery activity showing the images in a pager.
 */
public class GalleryActivity extends BaseActivity {

	/**
	 * Kept only so it can be passed on when opening the grid screen.
	 */
	private int mGridTheme;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
        //You must call setTheme() before invoking super.onCreate() to properly apply theme to activity
        mTheme = getIntent().getIntExtra("gallery_theme", R.style.GalleryTheme);
        setTheme(mTheme);

		super.onCreate(savedInstanceState);

		mGridTheme = getIntent().getIntExtra("grid_theme",R.style.GridTheme);
		// An extra explicitly set to 0 falls back to the default grid theme.
		if (mGridTheme == 0) {
			mGridTheme = R.style.GridTheme;
		}

		GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(GalleryActivity.this, mImageUrlList, getWindow(), mToolbar, getResources());
		pagerAdapter.setInfinity(mInfinity);
		pagerAdapter.setZoomable(true);

		final GalleryViewPager mGalleryViewPager = findViewById(R.id.galleryViewPager);
		mGalleryViewPager.setAdapter(pagerAdapter);

		if (mImageUrlList != null) {
			// With a single image, swiping is turned off, so the user cannot page away from it.
			if (mImageUrlList.size() == 1) {
				mGalleryViewPager.setUserInputEnabled(false);
			}
		}

		final GalleryOnPageChangeListener pageListener = new GalleryOnPageChangeListener(this, mGalleryViewPager, mToolbar);
		pageListener.setInfinity(mInfinity);
		mGalleryViewPager.addOnPageChangeListener(pageListener);
		// In infinity mode the pager index is the selected index plus one; for example, selected 0
		// opens page 1. No animation is used for this first jump.
		mGalleryViewPager.setCurrentItem(mInfinity ? mImageSelectedPosition + 1 : mImageSelectedPosition, false);
		pageListener.setCb(mCb.get(),true);

        IGallery2 gallery = mCb.get();
        if (gallery != null) {
            gallery.fullscreenEntered();
        }
	}


	@Override
	protected int getResourceLayoutId() {
		return R.layout.activity_gallery;
	}

    protected void exit() {
        IGallery2 gallery = mCb.get();
        if (gallery != null) {
            gallery.fullscreenExited();
        }
    }


    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_gallery, menu);
		// The first menu item is the grid icon, shown only when the caller asked for it.
		menu.getItem(0).setVisible(mGridIcon);

		if (mImageUrlList != null) {
			if (mImageUrlList.size() == 1) {
				menu.getItem(0).setVisible(false);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_grid) {

			Grid.with(GalleryActivity.this, mImageUrlList)
					.setToolbarTitle(getResources().getString(R.string.gallery_grid))
					.setSpanCountPortrait(3)
					.setOnlineOnly(mOnlineOnly)
					.setGalleryTheme(mTheme)
					.setGridTheme(mGridTheme)
					.overridePendingTransition(mTransition)
					.setGridIcon(mGridIcon)
					.show();
			// Finishing also calls exit(), so the callback gets fullscreenExited after the grid is
			// launched.
			finish();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
