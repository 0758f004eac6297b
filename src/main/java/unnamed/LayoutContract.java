/*
 * Marks a layout that takes part in nested scrolling as a parent.
 */
package unnamed;

public interface LayoutContract {
}
