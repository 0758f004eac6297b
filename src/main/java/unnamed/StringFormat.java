/*
 * The run-type ordinal used by HorizontalRun.
 */
package unnamed;

public final class StringFormat {

    // Stored run types count from 1; the ordinal counts from 0.
    public static int resolveBehavior(int value) {
        return value - 1;
    }
}
