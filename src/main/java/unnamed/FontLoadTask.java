/*
 * Two runnables. (work, activity, dialog, callback): runWithProgress's task; runs as a
 * BackgroundTask that also closes the progress dialog when the work ends. (activity, layer, content, runner, 1): end of the logo's
 * flight onto the rail logo; removes the temporary layer and runs the runner when there is one.
 */
package unnamed;

import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.garlatix.v2.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FontLoadTask implements Runnable {
    private final MainActivity activity;
    private final Function0 work;
    private final AlertDialog dialog;
    private final Function1 callback;
    private final FrameLayout layer;
    private final FrameLayout content;
    private final ActionRunner runner;

    public FontLoadTask(Function0 work, MainActivity activity, AlertDialog dialog, Function1 callback) {
        this.work = work;
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
        this.layer = null;
        this.content = null;
        this.runner = null;
    }

    public FontLoadTask(MainActivity activity, FrameLayout layer, FrameLayout content, ActionRunner runner, byte code) {
        this.activity = activity;
        this.layer = layer;
        this.content = content;
        this.runner = runner;
        this.work = null;
        this.dialog = null;
        this.callback = null;
    }

    @Override
    public void run() {
        if (work == null) {
            content.removeView(layer);
            if (runner != null) {
                runner.invoke();
            }
            return;
        }
        new BackgroundTask(work, activity, callback, (byte) 1, dialog).run();
    }
}
