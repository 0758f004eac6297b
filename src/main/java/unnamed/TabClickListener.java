/*
 * Tab taps. With an activity: code 1 is a nav-rail tab (select tab index), code 0 a settings
 * category (remember it and redraw the settings tab). Without one: the overlay panel's tab code
 * (0 status, 1 log).
 */
package unnamed;

import android.view.View;

import com.garlatix.v2.MainActivity;

public final class TabClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int index;
    public final byte code;

    public TabClickListener(MainActivity activity, int index, byte code) {
        this.activity = activity;
        this.index = index;
        this.code = code;
    }

    public TabClickListener(byte code) {
        this(null, code, code);
    }

    @Override
    public void onClick(View view) {
        if (activity == null) {
            FloatingLogOverlay.selectTab(code);
        } else if (code == 1) {
            activity.selectTab(index);
        } else {
            activity.settingsCategory = index;
            activity.selectTab(3);
        }
    }
}
