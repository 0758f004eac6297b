/*
 * One axis of a widget in a dependency graph: start and end positions, the size (dimension) and how
 * that size is found. Subclasses solve their axis in apply; this base solves nothing itself, so a
 * plain WidgetRun serves as an axis whose nodes are resolved from outside.
 */
package unnamed;

public class WidgetRun {
    public final ConstraintWidget widget;
    public final DependencyNode start = new DependencyNode();
    public final DependencyNode end = new DependencyNode();
    public final DimensionDependency dimension = new DimensionDependency();
    // 3 = the size is solved from constraints (match constraint)
    public int dimensionBehavior;
    // Unboxed run type (StringFormat.resolveBehavior gives its ordinal; 3 = centre)
    public int orientation;
    // 1 = wrap: the solved size is limited by dimension.maxValue and the widget's min/max
    public int chainStyle;
    public Object group;
    public boolean resolved;

    public WidgetRun(ConstraintWidget widget) {
        this.widget = widget;
    }

    public void apply(MeasureRequest request) {
    }

    public void updateRun() {
    }

    public void clear() {
    }

    public boolean canResolveDirectly() {
        return true;
    }

    // Limits a size to the widget's minimum and (when positive) maximum: orientation 0 width, 1 height
    public final int clampDimension(int value, int orientation) {
        int min = orientation == 0 ? widget.minDimension : widget.minHeight;
        int max = orientation == 0 ? widget.maxDimension : widget.maxHeight;
        value = Math.max(min, value);
        return max > 0 ? Math.min(max, value) : value;
    }

    // Links this run's start and end to the targets of two anchors; the base has no graph to link into
    public void connectAnchors(ConstraintAnchor startAnchor, ConstraintAnchor endAnchor, int orientation) {
    }
}
