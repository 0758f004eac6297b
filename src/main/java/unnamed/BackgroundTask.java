/*
 * runAsync's task: runs the work on the background executor, then hands its result to the
 * callback on the UI thread. A failed work shows the friendly error (code 1) or is dropped
 * silently (code 3, the automatic update check). runWithProgress's task (FontLoadTask) runs the
 * same way with its progress dialog, which closes on the UI thread when the work ends.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.garlatix.v2.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BackgroundTask implements Runnable {
    private final Function0 work;
    private final MainActivity activity;
    private final Function1 callback;
    private final byte code;
    private final AlertDialog dialog;

    public BackgroundTask(Function0 work, MainActivity activity, Function1 callback, byte code) {
        this(work, activity, callback, code, null);
    }

    BackgroundTask(Function0 work, MainActivity activity, Function1 callback, byte code, AlertDialog dialog) {
        this.work = work;
        this.activity = activity;
        this.callback = callback;
        this.code = code;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = work.invoke();
        } catch (Throwable t) {
            if (code != 3) {
                finish(() -> activity.showMessage(MainActivity.friendlyError(t)));
            }
            return;
        }
        finish(() -> callback.invoke(result));
    }

    private void finish(Runnable then) {
        activity.runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (!activity.isDestroyed()) {
                then.run();
            }
        });
    }
}
