/*
 * Throws IllegalStateException with the given message.
 */
package unnamed;

public final class ErrorUtils {
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
