/*
 * Marks a lifecycle observer type.
 */
package unnamed;

public interface LifecycleListener {
}
