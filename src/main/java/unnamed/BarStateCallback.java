/*
 * Something told about system bar state changes.
 */
package unnamed;

public interface BarStateCallback {
}
