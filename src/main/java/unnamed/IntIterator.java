/*
 * Walks a StepRange. The public hasNext field is true exactly while elements remain, so callers
 * may read it instead of calling hasNext().
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntIterator implements Iterator<Integer> {
    public boolean hasNext;
    public int next;
    public final int last;
    public final int step;

    public IntIterator(int first, int last, int step) {
        this.next = first;
        this.last = last;
        this.step = step;
        this.hasNext = step > 0 ? first <= last : first >= last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    public int nextInt() {
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        int value = next;
        long following = (long) value + step;
        if (step > 0 ? following > last : following < last) {
            hasNext = false;
        } else {
            next = (int) following;
        }
        return value;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
