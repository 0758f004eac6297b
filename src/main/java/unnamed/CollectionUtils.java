/*
 * Capacity hint for a list built from an Iterable: its size when it is a Collection.
 */
package unnamed;

import java.util.Collection;

public final class CollectionUtils {

    public static int collectionSizeOrDefault(Iterable items, int fallback) {
        return items instanceof Collection ? ((Collection) items).size() : fallback;
    }
}
