/*
 * End of a gate letter's hop in the reveal: brings the letter back to rest.
 */
package unnamed;

import android.view.View;

public final class DelayedViewAction implements Runnable {
    private final View view;

    public DelayedViewAction(View view, byte code) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animate().translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setStartDelay(0).setDuration(160).start();
    }
}
