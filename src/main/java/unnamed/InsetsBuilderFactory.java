/*
 * Creates WindowInsets.Builder instances, either copied from existing insets or empty, so callers
 * can build changed insets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class InsetsBuilderFactory {
    public static WindowInsets.Builder createBuilderFrom(WindowInsets windowInsets) {
        WindowInsets.Builder builder = new WindowInsets.Builder(windowInsets);
        return builder;
    }

    public static WindowInsets.Builder createBuilder() {
        WindowInsets.Builder builder = new WindowInsets.Builder();
        return builder;
    }
}
