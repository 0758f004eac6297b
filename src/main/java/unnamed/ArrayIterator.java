/*
 * Fail-fast iterator over a HashArrayMap that yields entries (kind 0), keys (kind 1) or values
 * (any other kind). The constructor captures the map's modCount, and each next checks it is
 * unchanged. next then checks index against the map's length, throwing NoSuchElementException past
 * the end, records the slot in lastIndex and advances index. Finally it calls initNext before
 * returning the element.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator extends HashArrayMapIterator implements Iterator, MutableMarker {

    public final byte kind;

    public ArrayIterator(HashArrayMap dest, byte kind) {
        super(0);

        dest.getClass();

        this.kind = kind;
        this.map = dest;
        // -1 means next has not yet returned an element.
        this.lastIndex = -1;
        this.expectedModCount = ((HashArrayMap) dest).modCount;

        initNext();
    }

    @Override
    public Object next() {
        switch (kind) {
            case 0:
                checkForComodification();

                int index1 = this.index;
                HashArrayMap dest = (HashArrayMap) this.map;

                if (index1 >= dest.length) {
                    throw new NoSuchElementException();
                }

                this.index = index1 + 1;
                this.lastIndex = index1;

                // The entry keeps the map and the slot index instead of copying the key and value.
                HashArrayMapEntry result = new HashArrayMapEntry(dest, index1);

                initNext();
                return result;

            case 1:
                checkForComodification();

                int index = this.index;
                dest = (HashArrayMap) this.map;

                if (index >= dest.length) {
                    throw new NoSuchElementException();
                }

                this.index = index + 1;
                this.lastIndex = index;

                Object[] destView = ((HashArrayMap) dest).keysArray;

                Object value = destView[this.lastIndex];

                initNext();
                return value;

            default:
                checkForComodification();

                int i = this.index;
                dest = (HashArrayMap) this.map;

                if (i >= dest.length) {
                    throw new NoSuchElementException();
                }

                this.index = i + 1;
                this.lastIndex = i;

                Object[] view = ((HashArrayMap) dest).valuesArray;
                // Throws NullPointerException if the map has no values array.
                view.getClass();

                Object element = view[this.lastIndex];

                initNext();
                return element;
        }
    }
}
