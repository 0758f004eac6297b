/*
 * List helpers: a fixed-size list view of an array, concatenation, copying and joining.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CollectionUtil {

    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    // Thrown by index counters that wrapped past Integer.MAX_VALUE.
    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static <T> List<T> plus(List<? extends T> first, List<? extends T> second) {
        ArrayList<T> result = new ArrayList<>(first);
        result.addAll(second);
        return result;
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    /**
     * Joins the items with separator between prefix and postfix; a null prefix or postfix is
     * empty, and a null transform uses String.valueOf. defaultsMask only records which arguments
     * the caller left at their defaults, and the nulls already say the same.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Function1 transform, int defaultsMask) {
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                sb.append(separator);
            }
            sb.append(transform == null ? String.valueOf(item) : String.valueOf(transform.invoke(item)));
        }
        return sb.append(postfix == null ? "" : postfix).toString();
    }
}
