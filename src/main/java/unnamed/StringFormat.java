/*
 * Two unrelated static helpers: a three-part string join and the run-type ordinal used by
 * HorizontalRun.
 */
package unnamed;

public final class StringFormat {

    public static String format(String first, String second, String third) {
        return first + second + third;
    }

    // Stored run types count from 1; the ordinal counts from 0.
    public static int resolveBehavior(int value) {
        return value - 1;
    }
}
