/*
 * Key of the instance an InstanceFactory is asked for.
 */
package unnamed;

public interface InstanceType {
}
