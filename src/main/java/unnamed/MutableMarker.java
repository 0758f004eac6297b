/*
 * Marks an iterator of a mutable collection.
 */
package unnamed;

public interface MutableMarker {
}
