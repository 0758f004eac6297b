/*
 * Small static checks and helpers shared by the app classes: the lateinit failure, null-safe
 * equality and a one-element list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public class CompareUtils {

    // Throws for a view or field that was read before it was set; callers follow it with throw null.
    public static void throwUninitialized(String name) {
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }
}
