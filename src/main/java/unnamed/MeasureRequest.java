/*
 * What asks a run to apply itself (the node or run that changed); runs here do not read it.
 */
package unnamed;

public interface MeasureRequest {
}
