/*
 * Stand-in for androidx.core.view.insets.Protection (core >= 1.16, not in core 1.6.0) under its minified
 * name: only a(int) = dispatchColorHint, which hands the protection the colour behind the system bar.
 */
package androidx.core.view.insets;

public class b {
    public int colorHint;

    public void a(int color) {
        colorHint = color;
    }
}
