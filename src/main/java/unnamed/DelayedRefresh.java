/*
 * The status tab's 2-second poll: while the tab's load is still current, fetch the status again
 * and hand it to StatusViewUpdater with the last payload, so it redraws only on a change.
 */
package unnamed;

import com.garlatix.v2.MainActivity;

import org.json.JSONObject;

public final class DelayedRefresh implements Runnable {
    public final int token;
    public final MainActivity activity;
    public final String lastPayload;
    public final JSONObject setupFlags;

    public DelayedRefresh(int token, MainActivity activity, String lastPayload, JSONObject setupFlags) {
        this.token = token;
        this.activity = activity;
        this.lastPayload = lastPayload;
        this.setupFlags = setupFlags;
    }

    @Override
    public void run() {
        if (token == activity.loadToken) {
            activity.runAsync(new ActionRunner(activity, (byte) 1), new StatusViewUpdater(token, activity, lastPayload, setupFlags, (byte) 0));
        }
    }
}
