/*
 * String helpers: trimming, searching, blank checks and the short texts shown on avatars and
 * screen labels.
 */
package unnamed;

public final class TextUtils2 {

    // Strips leading and trailing whitespace (Character.isWhitespace).
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    // Position of needle in text at or after start, or -1.
    public static int indexOf(CharSequence text, String needle, int start, boolean ignoreCase) {
        String haystack = text.toString();
        if (ignoreCase) {
            return haystack.toLowerCase().indexOf(needle.toLowerCase(), start);
        }
        return haystack.indexOf(needle, Math.max(start, 0));
    }

    /**
     * The same search with a defaults mask: bit 2 means start was left at its default 0. The
     * search is always case-sensitive.
     */
    public static int indexOf(CharSequence text, String needle, int start, int defaultsMask) {
        return indexOf(text, needle, (defaultsMask & 2) != 0 ? 0 : start, false);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || trim(text).length() == 0;
    }

    // The first two characters, used as avatar initials from a profile name.
    public static String compact(String text) {
        return text.substring(0, Math.min(2, text.length()));
    }

    // The last two characters without spaces, used as avatar initials from a screen label such as "จอ 3".
    public static String initials(String text) {
        return text.substring(Math.max(0, text.length() - 2)).trim();
    }

    // The screen number as shown after "จอ "; the number text is used as it is.
    public static String toIndexText(String number) {
        return number;
    }
}
