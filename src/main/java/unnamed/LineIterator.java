/*
 * Iterates over the lines of a text, split at "\r\n", "\n" or "\r"; the breaks are not included.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator<String> {
    public final String text;
    // Start of the next line, or -1 once the last line has been returned.
    public int position;

    public LineIterator(String text) {
        this.text = text;
    }

    @Override
    public boolean hasNext() {
        return position >= 0;
    }

    @Override
    public String next() {
        if (position < 0) {
            throw new NoSuchElementException();
        }
        int end = position;
        while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
            end++;
        }
        String line = text.substring(position, end);
        if (end == text.length()) {
            position = -1;
        } else {
            position = text.startsWith("\r\n", end) ? end + 2 : end + 1;
        }
        return line;
    }
}
