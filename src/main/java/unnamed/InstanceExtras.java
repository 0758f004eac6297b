/*
 * Extra inputs handed to an InstanceFactory.
 */
package unnamed;

public interface InstanceExtras {
}
