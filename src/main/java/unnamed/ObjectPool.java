/*
 * Pool backed by an ObjectArrayList. clear nulls the slots and zeroes the size only when the list
 * is empty. Otherwise it null-checks the first item and calls Preconditions.fail.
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
        if (count <= 0) {
            for (int i = 0; i < count; i++) {
                array[i] = null;
            }
            list.size = 0;
            return;
        }
        Object item = array[0];
        item.getClass();
        Preconditions.fail();
    }
}
