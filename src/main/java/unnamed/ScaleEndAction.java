/*
 * End of the gate logo's pulse in the reveal: snaps the logo back to its size.
 */
package unnamed;

import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

public final class ScaleEndAction implements Runnable {
    private final ImageView logo;
    private final OvershootInterpolator snap;

    public ScaleEndAction(ImageView logo, OvershootInterpolator snap, byte code) {
        this.logo = logo;
        this.snap = snap;
    }

    @Override
    public void run() {
        logo.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(snap).setDuration(300).start();
    }
}
