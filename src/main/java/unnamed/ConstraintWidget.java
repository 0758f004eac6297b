/*
 * A widget as the dependency solver sees it: its two runs, sizing behaviours (0 fixed, 2 share of a
 * chain parent, 3 match constraints), ratio, limits, anchors and bias. horizontalRun solves the width;
 * verticalRun is a plain run whose nodes are resolved from outside.
 */
package unnamed;

public class ConstraintWidget {
    public final WidgetRun horizontalRun = new HorizontalRun(this);
    public final WidgetRun verticalRun = new WidgetRun(this);
    public int horizontalDimensionBehavior;
    public int verticalDimensionBehavior;
    public ConstraintWidget horizontalChainParent;
    public float horizontalChainWeight;
    // Side the ratio applies to: -1 either, 0 the width gives the height by division, 1 by multiplication
    public int matchConstraintMode = -1;
    // Width divided by height; 0 = none
    public float dimensionRatio;
    public int minDimension, maxDimension, minHeight, maxHeight;
    public float horizontalBiasPercent = 0.5f;
    public int drawX;
    public String debugName;
    public final ConstraintAnchor startAnchor = new ConstraintAnchor();
    public final ConstraintAnchor endAnchor = new ConstraintAnchor();
    public final ConstraintAnchor topAnchor = new ConstraintAnchor();
    public final ConstraintAnchor bottomAnchor = new ConstraintAnchor();

    public boolean hasDimensionRatio() {
        return dimensionRatio > 0;
    }
}
