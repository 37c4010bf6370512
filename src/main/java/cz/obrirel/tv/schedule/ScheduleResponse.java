/*
 * Base callback for schedule network requests that holds the activity and target view weakly, so a
 * pending request does not keep them alive. Client errors, server errors and I/O failures all put
 * the view into its error state, with a retry button that recreates the activity. If the view has
 * already been collected, nothing is shown.
 */
package cz.obrirel.tv.schedule;

import cz.obrirel.tv.R;
import cz.obrirel.tv.net.entity.E;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.worker.Worker;
import cz.obrirel.tv.utils.rx.RX;
import cz.obrirel.tv.widget.ViewSwap;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class ScheduleResponse<T extends E, C extends ActSchedule>
        implements Worker.IWorkerResponse<T> {

    protected static final String TAG = String.format("%s %s", ActSchedule.TAG, "CBSchedule");

    protected final WeakReference<C> cxt;
    protected final WeakReference<ViewSwap> view;

    protected ScheduleResponse(C cxt, ViewSwap view) {
        this.cxt = new WeakReference<>(cxt);
        this.view = new WeakReference<>(view);
    }

    @Override
    public void onClientError(int code) {
        showError();
    }

    @Override
    public void onServerError(int code) {
        showError();
    }

    @Override
    public void fail(Request<T> request, IOException e) {
        showError();
    }

    /**
     * The retry recreates the activity only if it still exists.
     */
    private void showError() {
        showError(() -> {
            C cxt = this.cxt.get();
            if (cxt != null) {
                cxt.recreate();
            }
        });
    }

    /**
     * A retry click runs the given event; nothing happens if the view is gone.
     */
    protected void showError(RX.Event event) {
        final ViewSwap vs = view.get();

        if (vs != null) {
            vs.showError();
            vs.findViewById(R.id.vs_er_button).setOnClickListener(v -> event.apply());
        }
    }
}
