/*
 * A back event bound for a fragment manager: source is the manager's own back callback, whose manager
 * field leads back to the manager.
 */
package unnamed;

public final class FragmentCallback {
    public final androidx.fragment.app.c.Callback source;

    public FragmentCallback(androidx.fragment.app.c.Callback source) {
        this.source = source;
    }
}
