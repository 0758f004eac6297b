/*
 * Sets the horizontal position and width of one widget's run in a dependency graph. apply first
 * finds the width in one of three ways: from a chain parent's width and weight, from the widget's
 * vertical size through its dimension ratio, or by fitting both axes into the spans between
 * connected anchors with computeDimensions. computeDimensions writes into the shared resultBuffer,
 * and apply reads it at once. Once the width is resolved, apply places start and end inside the
 * available span using the horizontal bias. updateRun copies the resolved start into widget.drawX,
 * and clear or reset drop the resolved state so apply can work it out again.
 */
package unnamed;

import java.util.ArrayList;

public final class HorizontalRun extends WidgetRun {
    /**
     * Shared two-slot output of computeDimensions: slot 0 is the width and slot 1 the height. Each
     * call overwrites it, so callers read it right after computeDimensions returns.
     */
    public static final int[] resultBuffer = new int[2];

    // Fits a width (out[0]) and height (out[1]) into the given spans using the ratio and the side it applies to
    public static void computeDimensions(int[] out, int startMin, int startMax, int endMin, int endMax, float ratio, int ratioSide) {
        // hDim is the width span available and vDim is the height span available.
        int hDim = startMax - startMin;
        int vDim = endMax - endMin;

        // ratioSide -1 means neither side is fixed, so the code tries the size derived from the
        // height first and then the size derived from the width.
        if (ratioSide != -1) {
            if (ratioSide == 0) {
                // Width comes from the height: with vDim 100 and ratio 1.5, out becomes {150,
                // 100}, since (int)(150 + 0.5) is 150.
                out[0] = (int) (vDim * ratio + 0.5f);
                out[1] = vDim;
            } else if (ratioSide == 1) {
                out[0] = hDim;
                out[1] = (int) (hDim * ratio + 0.5f);
            }
        } else {
            // With hDim 200, vDim 100 and ratio 2, viaVertical is 200, which fits, so out is {200,
            // 100}. With hDim 150, viaVertical 200 is too wide and viaHorizontal 75 fits, so out
            // is {150, 75}. If neither fits, out keeps whatever values it held before.
            int viaVertical = (int) (vDim * ratio + 0.5f);
            int viaHorizontal = (int) (hDim / ratio + 0.5f);

            if (viaVertical <= hDim) {
                out[0] = viaVertical;
                out[1] = vDim;
            } else if (viaHorizontal <= vDim) {
                out[0] = hDim;
                out[1] = viaHorizontal;
            }
        }
    }

    @Override
    public final void apply(MeasureRequest request) {
        // When resolveBehavior returns 3, sizing is skipped and the run only links the start and
        // top anchors.
        if (StringFormat.resolveBehavior(this.orientation) != 3) {
            DimensionDependency dimension = this.dimension;
            // Sizing is tried only while the width is unknown and dimensionBehavior is 3. If an
            // input it needs is not resolved yet, nothing is set and a later pass can try again.
            if (!dimension.resolved && this.dimensionBehavior == 3) {
                ConstraintWidget widget = this.widget;
                if (widget.horizontalDimensionBehavior == 2) {
                    ConstraintWidget parent = widget.horizontalChainParent;
                    if (parent != null) {
                        DependencyNode parentDim = parent.horizontalRun.dimension;
                        if (parentDim.resolved) {
                            // Takes a weighted share of the parent's width: a parent of 400 with
                            // weight 0.25 gives 100.
                            dimension.resolve((int) (parentDim.value * widget.horizontalChainWeight + 0.5f));
                        }
                    }
                } else if (widget.horizontalDimensionBehavior == 3) {
                    if (widget.verticalDimensionBehavior != 0 && widget.verticalDimensionBehavior != 3) {
                        // Width follows the already known vertical size through the ratio
                        int ratioSide = widget.matchConstraintMode;
                        int size;
                        // Modes -1 and 1 multiply the height by the ratio and mode 0 divides it.
                        // With height 50 and ratio 2 these give 100 and 25. Any other mode
                        // resolves the width to 0.
                        if (ratioSide == -1 || ratioSide == 1) {
                            size = (int) (widget.verticalRun.dimension.value * widget.dimensionRatio + 0.5f);
                        } else if (ratioSide == 0) {
                            size = (int) (widget.verticalRun.dimension.value / widget.dimensionRatio + 0.5f);
                        } else {
                            size = 0;
                        }
                        dimension.resolve(size);
                    } else {
                        WidgetRun verticalRun = widget.verticalRun;
                        DependencyNode left = verticalRun.start;
                        DependencyNode right = verticalRun.end;
                        // Which anchors have targets picks the case below: all four sides, left
                        // with top, or right with bottom.
                        int leftConnected = widget.startAnchor.target != null ? 1 : 0;
                        int rightConnected = widget.endAnchor.target != null ? 1 : 0;
                        int topConnected = widget.topAnchor.target != null ? 1 : 0;
                        int bottomConnected = widget.bottomAnchor.target != null ? 1 : 0;
                        int matchMode = widget.matchConstraintMode;

                        if (leftConnected != 0 && rightConnected != 0 && topConnected != 0 && bottomConnected != 0) {
                            float widgetRatio = widget.dimensionRatio;
                            // The vertical sides are already placed, so their resolved values give
                            // the height span. The width span comes from the targets of start and
                            // end, which must be valid or the method stops.
                            if (left.resolved && right.resolved) {
                                if (!(this.start.valid && this.end.valid)) {
                                    return;
                                }
                                computeDimensions(resultBuffer,
                                        ((DependencyNode) this.start.targets.get(0)).value + this.start.margin,
                                        ((DependencyNode) this.end.targets.get(0)).value - this.end.margin,
                                        left.value + left.margin,
                                        right.value - right.margin,
                                        widgetRatio, matchMode);
                                dimension.resolve(resultBuffer[0]);
                                this.widget.verticalRun.dimension.resolve(resultBuffer[1]);
                                return;
                            }
                            // This is the mirror case: start and end are resolved themselves, and
                            // the vertical span comes from the targets of the vertical nodes.
                            if (this.start.resolved && this.end.resolved) {
                                if (!left.valid || !right.valid) return;
                                computeDimensions(resultBuffer,
                                        this.start.value + this.start.margin,
                                        this.end.value - this.end.margin,
                                        ((DependencyNode) left.targets.get(0)).value + left.margin,
                                        ((DependencyNode) right.targets.get(0)).value - right.margin,
                                        widgetRatio, matchMode);
                                dimension.resolve(resultBuffer[0]);
                                widget.verticalRun.dimension.resolve(resultBuffer[1]);
                            }
                            // This also runs after the block above, and then it resolves both
                            // dimensions again from the target values of all four nodes.
                            if (this.start.valid && this.end.valid && left.valid && right.valid) {
                                computeDimensions(resultBuffer,
                                        ((DependencyNode) this.start.targets.get(0)).value + this.start.margin,
                                        ((DependencyNode) this.end.targets.get(0)).value - this.end.margin,
                                        ((DependencyNode) left.targets.get(0)).value + left.margin,
                                        ((DependencyNode) right.targets.get(0)).value - right.margin,
                                        widgetRatio, matchMode);
                                dimension.resolve(resultBuffer[0]);
                                widget.verticalRun.dimension.resolve(resultBuffer[1]);
                            } else {
                                return;
                            }
                        } else if (leftConnected != 0 && topConnected != 0) {
                            if (this.start.valid && this.end.valid) {
                                float widgetRatio = widget.dimensionRatio;
                                int startVal = ((DependencyNode) this.start.targets.get(0)).value + this.start.margin;
                                int endVal = ((DependencyNode) this.end.targets.get(0)).value - this.end.margin;
                                // Mode 1 derives the height from the width span. Modes -1 and 0
                                // take the else branch, and any other mode resolves nothing.
                                if (matchMode != -1 && matchMode != 0) {
                                    if (matchMode == 1) {
                                        // The span is clamped, the other side is derived through
                                        // the ratio and clamped too, and the first side is rebuilt
                                        // only if that second clamp changed it. With a span of
                                        // 200, ratio 2 and no clamping, the width is 200 and the
                                        // height 100.
                                        int clamped = clampDimension(endVal - startVal, 0);
                                        int heightVal = (int) (clamped / widgetRatio + 0.5f);
                                        int clampedHeight = clampDimension(heightVal, 1);
                                        int widthVal = heightVal != clampedHeight ? (int) (clampedHeight * widgetRatio + 0.5f) : clamped;
                                        dimension.resolve(widthVal);
                                        widget.verticalRun.dimension.resolve(clampedHeight);
                                    }
                                } else {
                                    int clamped = clampDimension(endVal - startVal, 0);
                                    int widthVal = (int) (clamped * widgetRatio + 0.5f);
                                    int clampedWidth = clampDimension(widthVal, 1);
                                    int heightVal = widthVal != clampedWidth ? (int) (clampedWidth / widgetRatio + 0.5f) : clamped;
                                    dimension.resolve(heightVal);
                                    widget.verticalRun.dimension.resolve(clampedWidth);
                                }
                            } else {
                                return;
                            }
                        } else if (rightConnected != 0 && bottomConnected != 0) {
                            // Right with bottom takes its span from the targets of the vertical
                            // run's start and end nodes, not from this run's nodes.
                            if (!left.valid || !right.valid) return;
                            float widgetRatio = widget.dimensionRatio;
                            int startVal = ((DependencyNode) left.targets.get(0)).value + left.margin;
                            int endVal = ((DependencyNode) right.targets.get(0)).value - right.margin;
                            if (matchMode == 0) {
                                int clamped = clampDimension(endVal - startVal, 1);
                                int widthVal = (int) (clamped * widgetRatio + 0.5f);
                                int clampedWidth = clampDimension(widthVal, 0);
                                int heightVal = widthVal != clampedWidth ? (int) (clampedWidth / widgetRatio + 0.5f) : clamped;
                                dimension.resolve(clampedWidth);
                                this.widget.verticalRun.dimension.resolve(heightVal);
                            } else if (matchMode == -1 || matchMode == 1) {
                                int clamped = clampDimension(endVal - startVal, 1);
                                int heightVal = (int) (clamped / widgetRatio + 0.5f);
                                int clampedHeight = clampDimension(heightVal, 0);
                                int widthVal = heightVal != clampedHeight ? (int) (clampedHeight * widgetRatio + 0.5f) : clamped;
                                dimension.resolve(clampedHeight);
                                this.widget.verticalRun.dimension.resolve(widthVal);
                            }
                        }
                    }
                }
            }

            // Positioning phase: it needs both ends attached to targets and does work only while
            // something is still unresolved.
            if (this.start.valid && this.end.valid) {
                if (!this.start.resolved || !this.end.resolved || !dimension.resolved) {
                    ArrayList startTargets;
                    // A widget with horizontal behavior 0 and no ratio just spans its targets. A
                    // start target of 10 with margin 5 and an end target of 110 with margin -5
                    // give start 15, end 105 and width 90.
                    if (!dimension.resolved && this.dimensionBehavior == 3 &&
                            this.widget.horizontalDimensionBehavior == 0 && !this.widget.hasDimensionRatio()) {
                        DependencyNode startTarget = (DependencyNode) this.start.targets.get(0);
                        DependencyNode endTarget = (DependencyNode) this.end.targets.get(0);
                        int startPos = startTarget.value + this.start.margin;
                        int endPos = endTarget.value + this.end.margin;
                        this.start.resolve(startPos);
                        this.end.resolve(endPos);
                        dimension.resolve(endPos - startPos);
                        return;
                    }

                    // With chainStyle 1, the span is capped by dimension.maxValue, raised to
                    // minDimension, and capped by maxDimension when that is positive. A span of
                    // 300 with maxValue 250, minDimension 100 and maxDimension 200 resolves to
                    // 200.
                    if (!dimension.resolved && this.dimensionBehavior == 3 && chainStyle == 1 &&
                            (startTargets = this.start.targets).size() > 0 && this.end.targets.size() > 0) {
                        DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                        DependencyNode endTarget = (DependencyNode) this.end.targets.get(0);
                        int startPos = startTarget.value + this.start.margin;
                        int endPos = endTarget.value + this.end.margin;
                        int size = Math.min(endPos - startPos, dimension.maxValue);
                        int maxSize = this.widget.maxDimension;
                        int minSize = Math.max(this.widget.minDimension, size);
                        dimension.resolve(maxSize > 0 ? Math.min(maxSize, minSize) : minSize);
                    }

                    if (dimension.resolved) {
                        DependencyNode startTarget = (DependencyNode) this.start.targets.get(0);
                        DependencyNode endTarget = (DependencyNode) this.end.targets.get(0);
                        int startPos = startTarget.value + this.start.margin;
                        int endPos = endTarget.value + this.end.margin;
                        float bias = this.widget.horizontalBiasPercent;

                        // Both sides on the same target: center on the raw target positions
                        int start, end;
                        // When both sides share one target, margins are ignored and the bias is
                        // forced to 0.5.
                        if (startTarget == endTarget) {
                            start = startTarget.value;
                            end = endTarget.value;
                            bias = 0.5f;
                        } else {
                            start = startPos;
                            end = endPos;
                        }

                        // Splits the free space by the bias: start 0, end 300, width 100 and bias
                        // 0.5 give 0 + 0.5 + 100, so start is 100 and end is 200.
                        this.start.resolve((int) (start + 0.5f + (end - start - dimension.value) * bias));
                        this.end.resolve(this.start.value + dimension.value);
                    }
                }
            }
        } else {
            ConstraintWidget widget = this.widget;
            // Only the start and top anchors are linked here, with 0 as the last argument.
            connectAnchors(widget.startAnchor, widget.topAnchor, 0);
        }
    }

    @Override
    public final void updateRun() {
        DependencyNode left = this.start;
        if (left.resolved) {
            // The widget's x stays unchanged until start is resolved.
            this.widget.drawX = left.value;
        }
    }

    @Override
    public final void clear() {
        // Unlike reset, clear also detaches the run from its group.
        this.group = null;
        this.start.reset();
        this.end.reset();
        this.dimension.reset();
        this.resolved = false;
    }

    @Override
    public final boolean canResolveDirectly() {
        // Only a behavior-3 width that is not under horizontal behavior 0 needs other runs solved
        // first.
        return this.dimensionBehavior != 3 || this.widget.horizontalDimensionBehavior == 0;
    }

    /**
     * Keeps the group and clears the resolved flags explicitly after the node resets. The
     * dimension only loses its resolved flag; it is not reset.
     */
    public final void reset() {
        this.resolved = false;
        this.start.reset();
        this.start.resolved = false;
        this.end.reset();
        this.end.resolved = false;
        this.dimension.resolved = false;
    }

    @Override
    public final String toString() {
        return "HorizontalRun " + this.widget.debugName;
    }

    public HorizontalRun(ConstraintWidget widget) {
        super(widget);
    }
}
