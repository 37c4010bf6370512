package cz.obrirel.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;

import cz.obrirel.tv.R;

@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public final class ViewSwap extends ViewAnimator {
    private static final String TAG = "___ViewSwap";

    private static final String MSG =
            "better is use one of methods #showLoading, #showContent, #showError, #showEmpty";
    // Each value is used directly as a child index. Its position in view_swap must match the state
    // it names.
    @IntDef({IState.PROGRESS, IState.CONTENT, IState.ERROR, IState.EMPTY})
    public @interface IState {
        int PROGRESS   = 0;
        int CONTENT    = 1;
        int ERROR      = 2;
        int EMPTY      = 3;
    }



    public ViewSwap(Context context) {
        this(context, null);
    }

    public ViewSwap(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this animator, so the layout's children become the switchable states.
        inflater.inflate(R.layout.view_swap, this, true);
        FrameLayout content = findViewById(R.id.view_swap_content);
        FrameLayout error   = findViewById(R.id.view_swap_error);
        FrameLayout empty   = findViewById(R.id.view_swap_empty);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewSwap, 0 , 0);
        try {
            // Each state reads its own styleable entry; one not set gets its default layout. An
            // exception here skips the remaining inflations and is only printed.
            inflater.inflate(array.getResourceId(R.styleable.ViewSwap_vs_content, R.layout.vs_co), content, true);
            inflater.inflate(array.getResourceId(R.styleable.ViewSwap_vs_error, R.layout.vs_er), error, true);
            inflater.inflate(array.getResourceId(R.styleable.ViewSwap_vs_empty, R.layout.vs_em), empty, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    @Override
    public void setDisplayedChild(int newChild) {
        super.setDisplayedChild(newChild);
    }

    @Override
    public void showNext() {
        super.showNext();
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
    }

    /**
     * code help if ViewSwap wait for something to complete,
     * before can change the internal state
     */
    public void showLoading() {
        setDisplayedChild(IState.PROGRESS);
    }

    /**
     * code help if all call back obtained successfully,
     * set fragment content to display
     */
    public void showContent() {
        setDisplayedChild(IState.CONTENT);
    }

    public void showError() {
        try {
            setDisplayedChild(IState.ERROR);
        } catch (RuntimeException e) {
            // A RuntimeException from the switch is retried once through the view's message queue.
            // A failure on the retry is not caught.
            post(() -> setDisplayedChild(IState.ERROR));
        }
    }

    @Override
    public boolean post(Runnable action) {
        return super.post(action);
    }

    public void showEmpty() {
        setDisplayedChild(IState.EMPTY);
    }


    /**
     * method remove all views in selected layout and injects new one in
     *
     * @param toReplace index in {@code ViewAnimator}
     * @param providedLayout injected view
     */
    public void changeView(int toReplace, int providedLayout) {
        // toReplace is a child index such as IState.ERROR. The cast fails if that child is not a
        // ViewGroup.
        ViewGroup viewGroup = (ViewGroup) getChildAt(toReplace);
        // Views are removed without requesting a layout. The inflate that follows adds the new
        // views into the same container.
        viewGroup.removeAllViewsInLayout();

        View.inflate(getContext(), providedLayout, viewGroup);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(@IdRes int id) {
        // The cast is unchecked. A wrong T fails only at the caller's assignment, and null is
        // returned when the id is not found.
        return (T) findViewById(id);
    }
    public int getCurrent() {
        return getDisplayedChild();
    }
}
