/*
 * Cursor over the slots of a HashArrayMap: index is the next slot to give, lastIndex the last one
 * given (-1 = none yet), expectedModCount the map's modCount the iterator was made against.
 */
package unnamed;

import java.util.ConcurrentModificationException;

public abstract class HashArrayMapIterator {
    public HashArrayMap map;
    public int index;
    public int lastIndex = -1;
    public int expectedModCount;

    public HashArrayMapIterator(int index) {
        this.index = index;
    }

    public boolean hasNext() {
        return index < map.length;
    }

    // Throws ConcurrentModificationException once the map has changed structurally
    public final void checkForComodification() {
        if (map.modCount != expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    // Moves index past removed slots
    public final void initNext() {
        while (index < map.length && map.removed[index]) {
            index++;
        }
    }
}
