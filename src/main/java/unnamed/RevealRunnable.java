/*
 * Re-runs MainActivity.playRevealAnimation once the intro letters have had their time.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;

/**
 * Carries the activity and the reveal's views, so the replay can be posted to run later.
 */
public final class RevealRunnable implements Runnable {
    private final MainActivity activity;
    private final ImageView logo;
    private final View halo;
    private final LinearLayout gate;
    private final ArrayList letters;

    public RevealRunnable(MainActivity activity, ImageView logo, View halo, LinearLayout gate, ArrayList letters) {
        this.activity = activity;
        this.logo = logo;
        this.halo = halo;
        this.gate = gate;
        this.letters = letters;
    }

    @Override
    public void run() {
        // Passes the captured logo, halo, gate and letters on unchanged; the animation itself is
        // done by playRevealAnimation.
        activity.playRevealAnimation(logo, halo, gate, letters);
    }
}
