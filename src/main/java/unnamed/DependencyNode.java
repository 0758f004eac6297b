/*
 * A position (or size) in a run's dependency graph. resolve fixes its value; targets are the nodes it
 * hangs on (margin is its offset from the first); valid says those targets are set and may be read.
 */
package unnamed;

import java.util.ArrayList;

public class DependencyNode {
    public boolean resolved;
    public int value;
    public int margin;
    public boolean valid;
    public final ArrayList<DependencyNode> targets = new ArrayList<>();

    // Fixes the node at value (a later call moves it)
    public void resolve(int value) {
        this.value = value;
        this.resolved = true;
    }

    // Drops the solved value; the targets stay, so the node can be solved again
    public void reset() {
        resolved = false;
        value = 0;
    }
}
