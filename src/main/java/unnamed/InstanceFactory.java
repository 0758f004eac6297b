/*
 * Creates the instance for a key, given extras.
 */
package unnamed;

public interface InstanceFactory {
    ManagedInstance create(InstanceType key, InstanceExtras extras);
}
