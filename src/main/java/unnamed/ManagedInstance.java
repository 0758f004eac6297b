/*
 * An instance created by an InstanceFactory and kept by its owner.
 */
package unnamed;

public abstract class ManagedInstance {
}
