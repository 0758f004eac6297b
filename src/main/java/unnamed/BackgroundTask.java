/*
 * runAsync's task: runs the work on the background executor, then hands its result to the
 * callback on the UI thread. A failed work shows the friendly error (code 1) or is dropped
 * silently (code 3, the automatic update check).
 */
package unnamed;

import com.garlatix.v2.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BackgroundTask implements Runnable {
    private final Function0 work;
    private final MainActivity activity;
    private final Function1 callback;
    private final byte code;

    public BackgroundTask(Function0 work, MainActivity activity, Function1 callback, byte code) {
        this.work = work;
        this.activity = activity;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = work.invoke();
        } catch (Throwable t) {
            if (code != 3) {
                activity.runOnUiThread(() -> {
                    if (!activity.isDestroyed()) {
                        activity.showMessage(MainActivity.friendlyError(t));
                    }
                });
            }
            return;
        }
        activity.runOnUiThread(() -> {
            if (!activity.isDestroyed()) {
                callback.invoke(result);
            }
        });
    }
}
