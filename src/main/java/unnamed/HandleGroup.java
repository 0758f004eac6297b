/*
 * The handles registered through one owner, and the registry they are registered in.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class HandleGroup {
    public final LinkedHashSet<SubscriptionHandle> handles = new LinkedHashSet<>();
    public final HandleRegistry registry;

    public HandleGroup(HandleRegistry registry) {
        this.registry = registry;
    }
}
