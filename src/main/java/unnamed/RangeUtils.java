/*
 * Builds integer ranges.
 */
package unnamed;

public final class RangeUtils {

    // The half-open range from start up to, but not including, end.
    public static IntRange until(int start, int end) {
        return new IntRange(start, end - 1);
    }
}
