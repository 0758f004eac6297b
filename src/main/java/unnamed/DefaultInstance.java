/*
 * A ManagedInstance with no state.
 */
package unnamed;

public final class DefaultInstance extends ManagedInstance {
}
