/*
 * Holds the callback (a RunnableHolder) that handles back when no fragment does.
 */
package unnamed;

public final class FallbackHolder {
    public final Object callback;

    public FallbackHolder(RunnableHolder callback) {
        this.callback = callback;
    }
}
