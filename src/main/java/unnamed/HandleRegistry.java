/*
 * All registered handles in two lists, the handle an event is in progress for (activeHandle, with its
 * state and event), and hasEnabledHandles, which refresh recomputes from both lists.
 */
package unnamed;

import java.util.ArrayList;

public final class HandleRegistry {
    public SubscriptionHandle activeHandle;
    public int activeState;
    public Object activeEvent;
    public final ArrayList<SubscriptionHandle> primaryHandles = new ArrayList<>();
    public final ArrayList<SubscriptionHandle> secondaryHandles = new ArrayList<>();
    public boolean hasEnabledHandles;

    public void refresh() {
        boolean any = false;
        for (SubscriptionHandle handle : primaryHandles) any |= handle.enabled;
        for (SubscriptionHandle handle : secondaryHandles) any |= handle.enabled;
        hasEnabledHandles = any;
    }
}
