/*
 * Robolectric tests for the gallery's inline view, grid screen and full-screen screen. setUp
 * starts a local HTTP server that returns the same PNG for every path, and a host
 * AppCompatActivity; items(n) builds n picture addresses on that server. Events records each
 * callback as a string. Screens opened through Gallery.with or Grid.with are taken from the
 * intents the host recorded and built with Robolectric. awaitPictures sleeps and idles the main
 * looper until every attached pager page shows a picture. The tests cover arrow stepping with
 * wraparound, touch handling with too few images, a callback restored from saved state,
 * grid-to-gallery navigation with the toolbar hiding, and the no-internet dialog for online-only
 * galleries.
 */
package cz.obrirel.gallery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.gallery.activity.GalleryActivity;
import cz.obrirel.gallery.activity.GridActivity;
import cz.obrirel.gallery.gallery.GalleryViewPager;
import cz.obrirel.gallery.item.Base;
import cz.obrirel.gallery.item.Gallery;
import cz.obrirel.gallery.item.GalleryItem;
import cz.obrirel.gallery.item.Grid;
import cz.obrirel.gallery.viewholder.SquareImageViewHolder;
import cz.obrirel.gallery.widget.GalleryView;

import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    /** A 1x1 PNG, served for every picture address. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Holds each test's content view and records the activities it starts.
     */
    private AppCompatActivity host;
    private HttpServer server;
    /**
     * Shared by the widgets and screens through setCB, so its events add up over a whole test.
     */
    private final Events cb = new Events();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path; each response states the exact body length and
        // close ends the exchange.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Zero means the server stops without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void inlineGalleryStepsThroughImagesWithArrows() throws Exception {
        GalleryView gallery = inlineGallery();
        List<Integer> shown = new ArrayList<>();
        // This listener records only indices, while cb records each index with its fullscreen
        // flag.
        gallery.setCallback(new IGallery() {
            @Override
            public void galleryElementChange(int index) {
                shown.add(index);
            }

            @Override
            public void galleryListingShown() {
            }
        });
        GalleryViewPager pager = gallery.getViewPager();
        // Every attached page must show its picture before the arrows are used.
        awaitPictures(pager);
        View left = gallery.findViewById(R.id.imageViewLeft);
        View right = gallery.findViewById(R.id.imageViewRight);

        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // Infinite scrolling: images sit on pages 1..3, with a copy page at each end.
        assertEquals(5, pager.getAdapter().getCount());
        // Page 1 holds the first image, index 0.
        assertEquals(1, pager.getCurrentItem());
        right.performClick();
        // Page 2 holds image index 1.
        assertEquals(2, pager.getCurrentItem());
        // The callback gets the image's index, not the page's.
        assertEquals("1 false", cb.last());
        right.performClick();
        right.performClick();
        // Trace: from page 2 the first click goes to page 3 (index 2), the second to page 4, the
        // copy of the first image, which ends on page 1 (index 0).
        assertEquals(1, pager.getCurrentItem());
        left.performClick();
        // Left from page 1 reaches copy page 0 and ends on page 3, the last image.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("2 false", cb.last());
        // A copy page is no image of its own.
        int reported = cb.events.size();
        // Moving onto copy page 4 without animation reports nothing: neither the event count nor
        // shown grows.
        pager.setCurrentItem(4, false);
        assertEquals(reported, cb.events.size());
        // Indices in the order the steps above produced them: 1, 2, 0 and 2.
        assertEquals(Arrays.asList(1, 2, 0, 2), shown);
    }

    @Test
    public void inlineGalleryBeforeAndBetweenImageLists() {
        GalleryView gallery = new GalleryView(host);
        host.setContentView(gallery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // With no image list yet, the bottom button starts no activity.
        gallery.findViewById(R.id.buttonBottom).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());

        GalleryViewPager pager = gallery.getViewPager();
        gallery.setImageList(items(1));
        // With a single image the pager does not take the touch; with three it does.
        assertFalse(pager.onTouchEvent(down()));
        gallery.setImageList(items(3));
        assertTrue(pager.onTouchEvent(down()));
    }

    @Test
    public void galleryKeepsCallbackRestoredFromSavedState() {
        // show only records an intent on the host; the test builds the GalleryActivity from it.
        Gallery.with(host, items(3)).show();
        // Reachable only through the Bundle, so the weak reference keeps the object alive only
        // while something else holds it strongly.
        WeakReference<Events> restored = new WeakReference<>(new Events());
        Bundle state = new Bundle();
        state.putParcelable("CB", restored.get());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup(state).get();
        // As after unparcelling, the screen is the callback's only owner.
        state.clear();
        System.gc();
        gallery.finish();
        // Still alive after the Bundle was cleared and a collection was requested, so the screen
        // kept a strong reference.
        assertNotNull(restored.get());
        assertTrue(restored.get().events.contains("fullscreenExited"));
    }

    @Test
    public void gridOpensFullScreenGalleryAtClickedCell() throws Exception {
        Grid.with(host, items(3)).setToolbarTitle("Pictures").setOnlineOnly(true).setCB(cb).show();
        Intent gridIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), gridIntent.getComponent().getClassName());

        GridActivity grid = Robolectric.buildActivity(GridActivity.class, gridIntent).setup().get();
        // Runs the work the grid posted while it was set up, such as the entered callback.
        shadowOf(getMainLooper()).idle();
        assertEquals("Pictures", ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle());
        assertTrue(cb.events.contains("gridEntered"));
        RecyclerView cells = grid.findViewById(R.id.recyclerView);
        assertEquals(3, cells.getAdapter().getItemCount());
        // Position 2 is the third cell.
        SquareImageViewHolder cell = (SquareImageViewHolder) cells.findViewHolderForAdapterPosition(2);
        // With no colour set, cells get a faint accent, not opaque white.
        int background = ((ColorDrawable) cell.image.getBackground()).getColor();
        // An alpha of 50 out of 255.
        assertEquals(50, Color.alpha(background));

        cell.itemView.performClick();
        Intent galleryIntent = shadowOf(grid).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        // The clicked position is handed on under IMAGE_SELECTED_POSITION.
        assertEquals(2, galleryIntent.getIntExtra(Base.IMAGE_SELECTED_POSITION, -1));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        GalleryViewPager pager = gallery.findViewById(R.id.galleryViewPager);
        // The full-screen pager has one page per image and no copy pages, so page 2 is the third
        // image.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        // The title is the one-based position over the count.
        assertEquals("3 / 3", toolbar.getTitle().toString());
        assertTrue(cb.events.contains("fullscreenEntered"));
        // A tap on the picture slides the toolbar away.
        awaitPictures(pager);
        View photo = currentPage(pager).findViewById(R.id.image);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same centre point make a tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        // One second of looper time lets the toolbar's slide run to its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(toolbar.getBottom() > 0);
        // Moved up by its whole bottom edge, so it sits entirely above the screen; 0.5 px of
        // tolerance.
        assertEquals(-toolbar.getBottom(), toolbar.getTranslationY(), 0.5f);
        gallery.finish();
        assertTrue(cb.events.contains("fullscreenExited"));
    }

    @Test
    public void onlineOnlyWithoutNetworkShowsDialogInstead() {
        // The default network is marked inactive, so online-only galleries see no connection.
        shadowOf(host.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);

        GalleryView gallery = inlineGallery();
        gallery.findViewById(R.id.imageViewRight).performClick();
        // The arrow does not move the pager off page 1.
        assertEquals(1, gallery.getViewPager().getCurrentItem());
        assertNoInternetDialog();

        Grid.with(host, items(3)).setOnlineOnly(true).setCB(cb).show();
        GridActivity grid = Robolectric.buildActivity(GridActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        // Clears the recorded dialogs, so the next check sees only the grid's dialog and not the
        // inline one.
        ShadowDialog.reset();
        RecyclerView cells = grid.findViewById(R.id.recyclerView);
        cells.findViewHolderForAdapterPosition(1).itemView.performClick();
        // No gallery screen is started from the cell.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertNoInternetDialog();
    }

    /** The programme detail screen's set-up of its inline gallery. */
    private GalleryView inlineGallery() {
        // Set up like the programme detail screen: the content view comes first with a height of
        // 400 px, then text, images, callback and online-only; idle runs the work those posted.
        GalleryView gallery = new GalleryView(host);
        host.setContentView(gallery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        gallery.setBottomButtonText("Go to gallery");
        gallery.setImageList(items(3));
        gallery.setCB(cb, false);
        gallery.setOnlineOnly(true);
        shadowOf(getMainLooper()).idle();
        return gallery;
    }

    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        // A touch down at (10, 10) with no earlier event.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    private static void awaitPictures(ViewGroup pager) throws InterruptedException {
        // Fails at once if the pager has no pages, since picturesLoaded would then report true.
        assertTrue(pager.getChildCount() > 0);
        for (int i = 0; i < 100 && !picturesLoaded(pager); i++) {
            // Picasso hands its results over in batches after a delay on the (paused) clock.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails if the pictures did not arrive within 100 rounds.
        assertTrue(picturesLoaded(pager));
    }

    private static View currentPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the child whose left edge equals the pager's scroll offset; the
            // method throws if no child matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    private static boolean picturesLoaded(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page must hold an ImageView with the image id, or the cast or lookup fails.
            if (((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private void assertNoInternetDialog() {
        // Takes the most recent dialog; if none was shown, the next line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(host.getString(R.string.gallery_no_internet), message.getText().toString());
    }

    private ArrayList<GalleryItem> items(int count) {
        ArrayList<GalleryItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each index gets its own path, and the server answers every one with the same PNG.
            items.add(new GalleryItem("http://127.0.0.1:" + server.getAddress().getPort() + "/picture" + i + ".png"));
        }
        return items;
    }

    /** Records the gallery callbacks. */
    private static class Events implements IGallery2 {
        final List<String> events = new ArrayList<>();

        String last() {
            // Throws if no event was recorded yet.
            return events.get(events.size() - 1);
        }

        @Override
        public void galleryElementChange(int position, boolean fullscreen) {
            // Stored as index, a space and the flag, for example "1 false".
            events.add(position + " " + fullscreen);
        }

        @Override
        public void fullscreenEntered() {
            events.add("fullscreenEntered");
        }

        @Override
        public void fullscreenExited() {
            events.add("fullscreenExited");
        }

        @Override
        public void gridEntered() {
            events.add("gridEntered");
        }

        @Override
        public void gridExit() {
            events.add("gridExit");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
