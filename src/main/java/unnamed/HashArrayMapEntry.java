/*
 * Live entry of one HashArrayMap slot: reads and writes go to the map's arrays.
 */
package unnamed;

import java.util.Map;

public final class HashArrayMapEntry implements Map.Entry {
    private final HashArrayMap map;
    private final int index;

    public HashArrayMapEntry(HashArrayMap map, int index) {
        this.map = map;
        this.index = index;
    }

    @Override
    public Object getKey() {
        return map.keysArray[index];
    }

    @Override
    public Object getValue() {
        return map.valuesArray[index];
    }

    @Override
    public Object setValue(Object value) {
        Object old = map.valuesArray[index];
        map.valuesArray[index] = value;
        return old;
    }
}
