/*
 * The overlay's periodic refresh. Code 1 (main thread, every 2 s while the overlay shows) starts a
 * code 2 fetch on its own thread unless one is running; code 2 reads the core's status and the
 * clones' memory through the root shell and posts a code 3 with them; code 3 (main thread) stores
 * them and redraws bubble, panel and log.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class RefreshRunnable implements Runnable {
    public final byte code;
    public JSONObject status;
    public Map memory;

    public RefreshRunnable(byte code) {
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 1:
                if (!FloatingLogOverlay.isShowing()) {
                    return;
                }
                if (!FloatingLogOverlay.refreshing) {
                    FloatingLogOverlay.refreshing = true;
                    new Thread(new RefreshRunnable((byte) 2)).start();
                }
                FloatingLogOverlay.handler.postDelayed(this, 2000L);
                return;
            case 2: {
                RefreshRunnable apply = new RefreshRunnable((byte) 3);
                try {
                    apply.status = new JSONObject(CoreCall.call(FloatingLogOverlay.appContext, "status"));
                    apply.memory = FloatingLogOverlay.readPackageMemory(apply.status);
                } catch (Throwable ignored) {
                    // No status or no root this time: the next tick tries again.
                }
                // Cleared here, not in code 3: hideAll drops posted runnables.
                FloatingLogOverlay.refreshing = false;
                FloatingLogOverlay.handler.post(apply);
                return;
            }
            default:
                if (status != null) {
                    FloatingLogOverlay.statusJson = status;
                }
                if (memory != null) {
                    FloatingLogOverlay.packageMemoryMb = memory;
                }
                if (FloatingLogOverlay.isShowing()) {
                    FloatingLogOverlay.updateBubble();
                    FloatingLogOverlay.refreshPanel();
                    FloatingLogOverlay.refreshLog(false);
                }
        }
    }
}
