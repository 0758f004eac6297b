/*
 * Base for a back input attached to a dispatcher through a DispatcherLink. remove() ends any back
 * gesture this input currently owns, running either the fallback runnable or the fragment manager
 * path, and then marks the input disabled; the link itself is kept.
 */
package unnamed;

public abstract class BackCallback {
    public boolean enabled;
    public DispatcherLink dispatcher;

    // Detaches this input from its dispatcher.
    public final void remove() {
        if (dispatcher != null) {
            dispatcher.detach(this, null);
            InputDispatcher dispatcher = (InputDispatcher) this.dispatcher.target;
            FallbackHolder callbackHandler = (FallbackHolder) this.dispatcher.owner;
            // Acts only when this input is the active one and activeType is -1; otherwise the
            // dispatcher is left untouched.
            if (this.equals(dispatcher.activeInput) && -1 == dispatcher.activeType) {
                FragmentCallback originalBackEvent = dispatcher.pendingEvent;
                if (originalBackEvent == null) {
                    originalBackEvent = dispatcher.eventFor(-1);
                }
                // The dispatcher is reset before either handler runs, so the handler sees no
                // active input and no pending event.
                dispatcher.pendingEvent = null;
                dispatcher.activeType = 0;
                dispatcher.activeInput = null;
                if (originalBackEvent == null) {
                    RunnableHolder thisCallback = (RunnableHolder) callbackHandler.callback;
                    thisCallback.action.run();
                } else {
                    androidx.fragment.app.c fm = originalBackEvent.source.manager;
                    fm.y(true);
                    if (fm.h_2.b) {
                        fm.O();
                    } else {
                        fm.g.a().a();
                    }
                }
                dispatcher.stateHolder.publish(DispatchState.IDLE);
            }

            this.enabled = false;
        } else {
            // Calling remove() with no dispatcher reports through ErrorUtils.illegalState and
            // changes no state.
            ErrorUtils.illegalState("This input is not added to any dispatcher.");
        }
    }

    public void onEnabledChanged(boolean enabled) {
    }
}
