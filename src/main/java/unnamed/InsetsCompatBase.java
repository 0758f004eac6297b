/*
 * Adds no behavior: both constructors pass straight to InsetsBuilderImpl, the second one with the
 * given insets.
 */
package unnamed;

public class InsetsCompatBase extends InsetsBuilderImpl {

    public InsetsCompatBase() {
    }

    public InsetsCompatBase(androidx.core.view.WindowInsetsCompat frameworkInsets) {
        super(frameworkInsets);
    }
}
