/*
 * View that watches configuration changes. When the parent's background color differs from the
 * last one recorded in BarStateMonitor.colorHint, it pushes that color to every registered bar
 * protection.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class InsetsBackgroundView extends View {
    public final BarStateMonitor state;

    public final ViewGroup parent;

    public InsetsBackgroundView(BarStateMonitor state, Context context, ViewGroup parent) {
        super(context);
        this.state = state;
        this.parent = parent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BarStateMonitor state = this.state;
        ArrayList insetsBackgrounds = state.callbacks;
        Drawable background = parent.getBackground();
        // A missing or non-solid background counts as color 0, so a switch from a solid color to a
        // gradient still pushes 0.
        final int backgroundColor =
                background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
        // colorHint caches the last pushed color, so repeated configuration changes with the same
        // background do no work.
        if (state.colorHint != backgroundColor) {
            state.colorHint = backgroundColor;
            // Callbacks and their protections are walked from last to first. Every callback is
            // cast to BarProtections, so any other callback type fails here.
            for (int i = insetsBackgrounds.size() - 1; i >= 0; i--) {
                ArrayList interceptingFlags =
                        ((BarProtections) (BarStateCallback) insetsBackgrounds.get(i)).protections;
                for (int j = interceptingFlags.size() - 1; j >= 0; j--) {
                    ((androidx.core.view.insets.b) interceptingFlags.get(j)).a(backgroundColor);
                }
            }
        }
    }
}
