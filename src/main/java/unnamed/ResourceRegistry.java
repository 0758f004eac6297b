/*
 * Holds a volatile closed flag, a gate object, an insertion-ordered map and a pending set.
 * closeQuietly ignores null and wraps any exception from Closeables.close in a RuntimeException.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ResourceRegistry {
    public volatile boolean closed;
    public final Unit gate = new Unit((byte) 20);
    public final LinkedHashMap entries = new LinkedHashMap<>();
    public final LinkedHashSet pending = new LinkedHashSet<>();

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                Closeables.close(closeable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
