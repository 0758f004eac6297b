/*
 * A group of bar protections (androidx.core.view.insets.b) that follow the bar state.
 */
package unnamed;

import java.util.ArrayList;

public final class BarProtections implements BarStateCallback {
    public final ArrayList<androidx.core.view.insets.b> protections = new ArrayList<>();
}
