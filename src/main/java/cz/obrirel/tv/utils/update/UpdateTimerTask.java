package cz.obrirel.tv.utils.update;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * simple wrapper of {@link java.util.TimerTask}
 * for more details see {@link UpdateTimer}
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class UpdateTimerTask extends TimerTask {
    private static final String TAG = "___UpdateTimerTask";

    // A weak reference lets the callback owner be collected while the timer keeps running.
    private final WeakReference<IUpdateTimerTask> callback;

    /**
     * create {@code TimerTask} without obtained context from component
     *
     * @param callback {@link IUpdateTimerTask} hold reference as {@link WeakReference} to avoid memoryLeak
     */
    public UpdateTimerTask(IUpdateTimerTask callback) {
        this.callback = new WeakReference<>(callback);
    }

    /**
     * run method where callback is every execution obtained otherwise cancel this task
     */
    @Override
    public void run() {
        IUpdateTimerTask callback = this.callback.get();
        // Once the callback is gone, the task cancels itself, so the timer stops calling it.
        if (callback == null) {
            cancel();
            return;
        }
        callback.event();
    }

    /**
     * interface for callback without Android context
     */
    public interface IUpdateTimerTask {
        void event();
    }
}
