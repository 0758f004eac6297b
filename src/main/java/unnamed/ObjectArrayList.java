/*
 * Growable list of objects: the first size slots of elements are in use.
 */
package unnamed;

public final class ObjectArrayList {
    public Object[] elements = new Object[16];
    public int size;
}
