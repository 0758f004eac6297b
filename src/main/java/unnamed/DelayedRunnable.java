/*
 * Posted after new overlay log text: scrolls the log to its end.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

public final class DelayedRunnable implements Runnable {
    public final ScrollView scroll;
    public final byte code;

    public DelayedRunnable(ScrollView scroll, byte code) {
        this.scroll = scroll;
        this.code = code;
    }

    @Override
    public void run() {
        scroll.fullScroll(View.FOCUS_DOWN);
    }
}
