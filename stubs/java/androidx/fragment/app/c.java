/*
 * Stand-in for androidx.fragment.app.FragmentManager under its minified name (no public form): only the
 * back-press members BackCallback uses, over a real FragmentManager and OnBackPressedDispatcher.
 * y = execPendingActions, O = popBackStackImmediate, h_2 = the manager's own back callback (b = enabled
 * while the back stack has entries), g.a().a() = the host dispatcher's onBackPressed().
 */
package androidx.fragment.app;

import androidx.activity.OnBackPressedDispatcher;

public class c {
    public final FragmentManager manager;
    public final Callback h_2 = new Callback(this);
    public final Host g;

    public c(FragmentManager manager, OnBackPressedDispatcher dispatcher) {
        this.manager = manager;
        this.g = new Host(new Dispatcher(dispatcher));
        manager.addOnBackStackChangedListener(() -> h_2.b = manager.getBackStackEntryCount() > 0);
    }

    public boolean y(boolean allowStateLoss) {
        return manager.executePendingTransactions();
    }

    public boolean O() {
        return manager.popBackStackImmediate();
    }

    public static final class Callback {
        public boolean b;
        public final c manager;

        Callback(c manager) {
            this.manager = manager;
        }
    }

    public static final class Host {
        private final Dispatcher dispatcher;

        Host(Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public Dispatcher a() {
            return dispatcher;
        }
    }

    public static final class Dispatcher {
        private final OnBackPressedDispatcher target;

        Dispatcher(OnBackPressedDispatcher target) {
            this.target = target;
        }

        public void a() {
            target.onBackPressed();
        }
    }
}
