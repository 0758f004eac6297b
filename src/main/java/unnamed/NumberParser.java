/*
 * Parses a base-10 integer, giving null instead of an exception for text that is not one.
 */
package unnamed;

public final class NumberParser {

    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
