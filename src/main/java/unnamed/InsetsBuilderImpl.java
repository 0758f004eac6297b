/*
 * Base of the insets builders: holds the insets it starts from (empty insets by default).
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;

public class InsetsBuilderImpl {
    public final WindowInsetsCompat insets;

    public InsetsBuilderImpl() {
        this(new WindowInsetsCompat((WindowInsetsCompat) null));
    }

    public InsetsBuilderImpl(WindowInsetsCompat insets) {
        this.insets = insets;
    }
}
