/*
 * Scroll feedback events: a scroll reached a limit, or moved by progressPx.
 */
package unnamed;

public interface ScrollCallback {
    void onScrollLimit(int axes, int direction, boolean isEdge, int inputSource);

    void onScrollProgress(int axes, int direction, int inputSource, int progressPx);
}
