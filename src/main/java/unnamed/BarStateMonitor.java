/*
 * Watches the system bars for a window: callbacks to tell, and colorHint, the last background colour
 * pushed to them.
 */
package unnamed;

import java.util.ArrayList;

public final class BarStateMonitor {
    public final ArrayList<BarStateCallback> callbacks = new ArrayList<>();
    public int colorHint;
}
