/*
 * Holds the runnable of a fallback back action.
 */
package unnamed;

public final class RunnableHolder {
    public final Runnable action;

    public RunnableHolder(Runnable action) {
        this.action = action;
    }
}
