/*
 * Declares the callbacks a view receives while it takes part in nested scrolling with a child,
 * each tagged with a type argument. onNestedPreScroll gets an int[] consumed so the implementation
 * can report back through the array.
 */
package unnamed;

import android.view.View;

public interface NestedScrollCallback {
    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onStopNestedScroll(View target, int type);

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);
}
