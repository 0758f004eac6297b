/*
 * Small insertion-ordered map kept in parallel arrays: slot i < length holds keysArray[i] and
 * valuesArray[i] unless removed[i]. A removed slot keeps its place. modCount counts structural
 * changes (a new key, a removal) so iterators can fail fast.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class HashArrayMap {
    public Object[] keysArray = new Object[8];
    public Object[] valuesArray = new Object[8];
    public boolean[] removed = new boolean[8];
    public int length;
    public int modCount;

    // Sets key's value; a new key takes the next slot
    public void put(Object key, Object value) {
        int i = indexOf(key);
        if (i < 0) {
            if (length == keysArray.length) {
                keysArray = Arrays.copyOf(keysArray, length * 2);
                valuesArray = Arrays.copyOf(valuesArray, length * 2);
                removed = Arrays.copyOf(removed, length * 2);
            }
            i = length++;
            keysArray[i] = key;
            modCount++;
        }
        valuesArray[i] = value;
    }

    public void remove(Object key) {
        int i = indexOf(key);
        if (i >= 0) {
            removed[i] = true;
            keysArray[i] = valuesArray[i] = null;
            modCount++;
        }
    }

    private int indexOf(Object key) {
        for (int i = 0; i < length; i++) {
            if (!removed[i] && Objects.equals(keysArray[i], key)) return i;
        }
        return -1;
    }
}
