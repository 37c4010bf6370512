package cz.obrirel.tv.utils.update;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * simple wrapper of {@link Timer}
 */
@SuppressWarnings({"unused"})
public class UpdateTimer extends Timer {
    private static final String TAG = "___UpdateTimer";

    // Only a weak reference is held, so start() does nothing once the task has been collected.
    private final WeakReference<UpdateTimerTask> task;
    private final TimeUnit unit;
    private final int between;

    private boolean started;

    /**
     * create {@code Timer} where once time elapse occur call {@link UpdateTimerTask#run()}
     *
     * @param task    {@link UpdateTimerTask} have to have {@link java.lang.ref.WeakReference} for {@link UpdateTimerTask.IUpdateTimerTask}
     * @param unit    {@link TimeUnit}
     * @param between number of {@link TimeUnit} between each {@link UpdateTimerTask#run()}
     */
    public UpdateTimer(UpdateTimerTask task, TimeUnit unit, int between) {
        super(TAG);
        this.task = new WeakReference<>(task);
        this.unit = unit;
        this.between = between;
    }

    /**
     * start timer
     */
    public void start() {
        UpdateTimerTask task = this.task.get();
        if (task == null) {
            return;
        }
        // The first run happens at once, then every between units. For example, SECONDS and 30
        // give a 30000 ms period. Timer rejects a period of zero or less, and a second start or a
        // start after stop throws.
        schedule(task, 0, unit.toMillis(between));
        started = true;
    }

    /**
     * stop timer and removing all task from memory
     *
     * @return number of tasks removed from the queue
     */
    public int stop() {
        started = false;
        UpdateTimerTask task = this.task.get();
        if (task != null) {
            task.cancel();
        }
        // After cancel this timer accepts no more tasks. purge() then reports how many cancelled
        // tasks left the queue.
        cancel();
        return purge();
    }

    public boolean isStarted() {
        return started;
    }
}
