/*
 * One step of a back gesture.
 */
package unnamed;

public final class ProgressEvent {
}
