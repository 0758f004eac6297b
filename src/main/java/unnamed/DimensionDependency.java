/*
 * The size node of a run; maxValue is the wrap (content) size that caps a wrapped match-constraint size.
 */
package unnamed;

public class DimensionDependency extends DependencyNode {
    public int maxValue;
}
