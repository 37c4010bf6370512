/*
 * Gesture detectors turn touches into calls to onScale, onDrag and onFling, and a tap goes to tap.
 * Each of these edits one supplementary matrix that onDraw puts on top of ImageView's own fit.
 * After every change fixBounds recomputes the drawn rectangle and moves the photo back within the
 * view. mScale tracks the zoom between 1 and MAX_SCALE. A new drawable, size or scale type clears
 * the matrix back to the plain fit. The view also tells its parent when it may take a drag over,
 * so a zoomed photo pans until it reaches an edge.
 */
package cz.obrirel.gallery.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;

import cz.obrirel.gallery.util.GalleryUtils;

/**
 * Image view of the gallery pages: pinch zooms the photo (when zoomable), a zoomed photo can be
 * dragged and flung, and a tap on the photo is reported with its place on it (0 to 1 of its width
 * and height). The zoom is drawn over the fit that the scale type gives.
 */
public class PhotoView extends AppCompatImageView implements OnGestureListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    /**
     * Upper zoom bound: onScale clamps mScale between 1 and this value.
     */
    private static final float MAX_SCALE = 3f;

    /**
     * Holds the user's zoom, pan and rotation on top of the scale-type fit; resetZoom clears it.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private OverScroller mScroller;
    private OnPhotoTapListener mPhotoTapListener;
    private boolean mZoomable = true;
    /**
     * The zoom is kept apart from the matrix because the matrix also holds translations; 1 means
     * the plain fit.
     */
    private float mScale = 1f;
    /**
     * Last scroller position applied by the fling, so each frame translates only by the change
     * since the previous frame.
     */
    private int mFlingX;
    private int mFlingY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed single taps wait out the double-tap timeout, so the first half of a
                // double tap is never reported.
                return tap(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch so two-finger movement only zooms; the scroll
                // distances are previous minus current position, hence the negation.
                if (!mScaleDetector.isInProgress()) {
                    onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PhotoView.this.onFling(velocityX, velocityY);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        if (!zoomable) {
            resetZoom();
        }
    }

    public void setRotationBy(float degrees) {
        // Rotates about the view centre without changing mScale; fixBounds then re-centres or pins
        // the rotated bounds.
        mSuppMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        fixBounds();
        invalidate();
    }

    /**
     * A null scale type is ignored; MATRIX is refused, as this view keeps its own matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (GalleryUtils.isSupportedScaleType(scaleType)) {
            super.setScaleType(scaleType);
            // A new fit invalidates any zoom built on the old one.
            resetZoom();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize drops the zoom, because the matrix was built for the old size.
        resetZoom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Concatenating inside save/restore applies the matrix on top of ImageView's image matrix
        // and keeps it off anything drawn afterwards.
        canvas.concat(mSuppMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling.
            mScroller.forceFinished(true);
            // A zoomed photo keeps the drag to itself until it reaches an edge.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(mScale > 1f);
            }
        }
        if (mZoomable) {
            // Pinches reach the scale detector only when zooming is allowed; the gesture detector
            // always runs, so taps are still reported.
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        // Claiming every event keeps the whole gesture in this view.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // An unzoomed photo does not move, which leaves the swipe to the parent.
        if (!mZoomable || mScale <= 1f) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        // At a side edge of the photo the pager may take the swipe over.
        if (fixBounds() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (!mZoomable || mScale <= 1f || rect == null) {
            return;
        }
        // Fling positions start at 0. The minimum is how far the photo may still move left or up,
        // and the maximum how far right or down. Example: in a 1000 px wide view, a photo from
        // -300 to 1200 gives an x range of -200 to 300.
        mFlingX = 0;
        mFlingY = 0;
        // The photo travels at most until its edges meet the view's.
        mScroller.fling(0, 0, (int) velocityX, (int) velocityY,
                Math.min(0, Math.round(getWidth() - rect.right)), Math.max(0, Math.round(-rect.left)),
                Math.min(0, Math.round(getHeight() - rect.bottom)), Math.max(0, Math.round(-rect.top)));
        // Starts the frame loop; mFlingStep reposts itself until the scroller finishes.
        postOnAnimation(mFlingStep);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (!mZoomable) {
            return;
        }
        // Clamps the target zoom and posts only its ratio to the current zoom. Example: at 2.5x a
        // factor of 1.5 wants 3.75, is clamped to 3, and posts 1.2.
        float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * scaleFactor));
        mSuppMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        fixBounds();
        invalidate();
    }

    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            // Stops once the scroller is done or a new touch has force-finished it.
            if (!mScroller.computeScrollOffset()) {
                return;
            }
            mSuppMatrix.postTranslate(mScroller.getCurrX() - mFlingX, mScroller.getCurrY() - mFlingY);
            mFlingX = mScroller.getCurrX();
            mFlingY = mScroller.getCurrY();
            // Each frame is bounded again, so a fling cannot carry the photo past an edge.
            fixBounds();
            invalidate();
            postOnAnimation(this);
        }
    };

    private boolean tap(float x, float y) {
        RectF rect = getDisplayRect();
        if (mPhotoTapListener == null || rect == null || !rect.contains(x, y)) {
            return false;
        }
        // Coordinates are fractions of the drawn photo: a tap 50 px right of the left edge of a
        // 200 px wide photo gives an x of 0.25.
        mPhotoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        return true;
    }

    /**
     * Called from the ImageView constructor too, before this class's fields are set.
     */
    private void resetZoom() {
        if (mSuppMatrix == null) {
            return;
        }
        mSuppMatrix.reset();
        mScale = 1f;
        invalidate();
    }

    /**
     * Where the photo is drawn, in view coordinates; null without a drawable.
     */
    private RectF getDisplayRect() {
        if (!GalleryUtils.hasDrawable(this)) {
            return null;
        }
        // Applies the drawable's bounds, the scale-type fit, the padding and then the user's
        // matrix. The returned rectangle is the shared field, so the next call overwrites it.
        mDisplayRect.set(getDrawable().getBounds());
        getImageMatrix().mapRect(mDisplayRect);
        mDisplayRect.offset(getPaddingLeft(), getPaddingTop());
        mSuppMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps a photo larger than the view over the whole view and centres a smaller one. Returns
     * true when it had to move the photo sideways.
     */
    private boolean fixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        // Each axis is corrected on its own.
        float dx = boundOffset(rect.left, rect.right, getWidth());
        float dy = boundOffset(rect.top, rect.bottom, getHeight());
        mSuppMatrix.postTranslate(dx, dy);
        // A sideways correction of half a pixel or less counts as none, so float rounding does not
        // report an edge.
        return Math.abs(dx) > 0.5f;
    }

    private static float boundOffset(float start, float end, int size) {
        // Content no wider than the view is centred: 600 px starting at 100 in a 1000 px view
        // moves by (1000-600)/2-100 = 100.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // Larger content is pinned against gaps: a left edge at 40 moves by -40, and a right edge
        // at 950 in a 1000 px view moves by 50.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
