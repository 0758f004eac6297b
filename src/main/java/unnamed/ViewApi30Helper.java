/*
 * Static pass-through wrappers for View insets and state-description calls; each forwards its
 * arguments unchanged and returns the platform result.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.core.view.WindowInsetsControllerCompat;

public abstract class ViewApi30Helper {
    public static WindowInsets dispatchApplyWindowInsets(View view, WindowInsets w) {
        return view.dispatchApplyWindowInsets(w);
    }

    public static CharSequence getStateDescription(View view) {
        return view.getStateDescription();
    }

    public static WindowInsetsControllerCompat getWindowInsetsControllerCompat(View view) {
        WindowInsetsController controller = view.getWindowInsetsController();
        // Returns null when the view has no WindowInsetsController; otherwise it wraps the
        // controller in a new WindowInsetsControllerCompat on every call.
        return controller != null ? WindowInsetsControllerCompat.toWindowInsetsControllerCompat(controller) : null;
    }

    public static void setStateDescription(View view, CharSequence stateDescription) {
        view.setStateDescription(stateDescription);
    }
}
