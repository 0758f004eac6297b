/*
 * Ties a back input to its dispatcher: target is the InputDispatcher, owner the FallbackHolder whose
 * runnable runs when no fragment handles back, inputs the inputs attached through this link.
 */
package unnamed;

import java.util.ArrayList;

public final class DispatcherLink {
    public final Object target;
    public final Object owner;
    public final ArrayList<BackCallback> inputs = new ArrayList<>();

    public DispatcherLink(InputDispatcher target, FallbackHolder owner) {
        this.target = target;
        this.owner = owner;
    }

    // Takes the input off this link (cause: why, null = its own remove)
    public void detach(BackCallback input, Object cause) {
        inputs.remove(input);
    }
}
