/*
 * Confirm button of "ยืนยันเปลี่ยนไอดี": writes the cookie into that clone through the core, shows
 * the core's reply and reloads the IDs tab.
 */
package unnamed;

import android.content.DialogInterface;

import com.garlatix.v2.MainActivity;

public final class NotifyClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String pkg;
    public final String cookie;

    public NotifyClickListener(MainActivity activity, String pkg, String cookie) {
        this.activity = activity;
        this.pkg = pkg;
        this.cookie = cookie;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.runAsync(new CoreCall(activity, "put_cookie", pkg, cookie), new ActionHandler(activity, (byte) 3));
        // Queued behind put_cookie, so the list is read afterwards.
        activity.selectTab(2);
    }
}
