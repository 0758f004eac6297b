/*
 * A pool of reusable objects; clear empties it.
 */
package unnamed;

public abstract class BasePool {
    public abstract void clear();
}
