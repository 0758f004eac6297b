/*
 * One side of a widget; target is the anchor it is connected to (null = unconnected).
 */
package unnamed;

public final class ConstraintAnchor {
    public ConstraintAnchor target;
}
