/*
 * Receives the root shell on the main thread: stores whether root is granted, marks the shell
 * ready, shows the root warning when it is not, and redraws the settings tab (which shows the
 * root state) when it is on screen.
 */
package unnamed;

import android.view.View;

import com.garlatix.v2.MainActivity;
import com.topjohnwu.superuser.Shell;

public final class ShellInitCallback implements Shell.GetShellCallback {
    private final MainActivity activity;

    public ShellInitCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShell(Shell shell) {
        boolean root = shell.isRoot();
        activity.rootGranted = root;
        MainActivity.shellReady = true;
        activity.warningView.setVisibility(root ? View.GONE : View.VISIBLE);
        if (MainActivity.keyVerified && activity.selectedTab == 3) {
            activity.selectTab(3);
        }
    }
}
