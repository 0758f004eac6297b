/*
 * Throws IllegalStateException for a failed check.
 */
package unnamed;

public final class Preconditions {
    public static void fail() {
        throw new IllegalStateException("Check failed.");
    }
}
