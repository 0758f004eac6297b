/*
 * Tracks the back gesture in progress: the input that owns it (activeInput), its type (-1 = a plain
 * back press, 0 = none), the fragment callback it is going to (pendingEvent), and publishes the
 * dispatch state to stateHolder.
 */
package unnamed;

import java.util.HashMap;

public final class InputDispatcher {
    public Object activeInput;
    public int activeType;
    public FragmentCallback pendingEvent;
    public final HashMap<Integer, FragmentCallback> callbacks = new HashMap<>();
    public final StateHolder stateHolder = new StateHolder();

    // The fragment callback registered for an input type, or null
    public FragmentCallback eventFor(int type) {
        return callbacks.get(type);
    }

    public static final class StateHolder {
        public Object value = DispatchState.IDLE;

        public void publish(Object state) {
            value = state;
        }
    }
}
