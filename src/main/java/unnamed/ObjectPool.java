/*
 * Pool backed by an ObjectArrayList. clear nulls the slots in use and zeroes the size.
 */
package unnamed;

public class ObjectPool extends BasePool {
    public static final ByteWrapper MARKER = new ByteWrapper((byte) 1);
    public final ObjectArrayList items = new ObjectArrayList();

    @Override
    public final void clear() {
        ObjectArrayList list = this.items;
        int count = list.size;
        Object[] array = list.elements;
        for (int i = 0; i < count; i++) {
            array[i] = null;
        }
        list.size = 0;
    }
}
