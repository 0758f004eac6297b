/*
 * The theme list (element 0 is the default), the colour roles of the theme in use, read from
 * DefaultHolder.defaultProvider at each call, and access to the app's Python core module.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.chaquo.python.PyObject;
import com.chaquo.python.Python;
import com.chaquo.python.android.AndroidPlatform;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Themes {
    // Must not read DefaultHolder: DefaultHolder's own initialiser reads this list.
    public static final List<Provider> THEMES = Collections.unmodifiableList(Arrays.asList(
            new Provider("dark", "ม่วงเข้ม", true, "#0F0D18", "#15121F", "#1C1829", "#1C1829", "#3A3354", "#2A2342",
                    "#231E33", "#E8E6F0", "#9A96AD", "#B9A8FF", "#140F26", "#2ECC71", "#F5B83D", "#E5484D"),
            new Provider("light", "สว่าง", false, "#F5F4FA", "#ECEAF5", "#FFFFFF", "#FFFFFF", "#D6D2E6", "#E2DCFA",
                    "#F0EDFA", "#1D1A2B", "#6B6880", "#6D4AFF", "#FFFFFF", "#1F9D55", "#C27C0E", "#D13438")));

    // Titles, input text and text on surface buttons.
    public static int textPrimary() {
        return Color.parseColor(DefaultHolder.defaultProvider.text);
    }

    // Hints, subtitles, section headers and unselected labels.
    public static int textMuted() {
        return Color.parseColor(DefaultHolder.defaultProvider.muted);
    }

    // Primary buttons, "select" labels and the selected navigation text.
    public static int accent() {
        return Color.parseColor(DefaultHolder.defaultProvider.accent);
    }

    // Text drawn on an accent background.
    public static int onAccent() {
        return Color.parseColor(DefaultHolder.defaultProvider.onAccent);
    }

    public static int success() {
        return Color.parseColor(DefaultHolder.defaultProvider.success);
    }

    public static int warning() {
        return Color.parseColor(DefaultHolder.defaultProvider.warning);
    }

    public static int danger() {
        return Color.parseColor(DefaultHolder.defaultProvider.danger);
    }

    public static int surface() {
        return Color.parseColor(DefaultHolder.defaultProvider.surface);
    }

    public static int border() {
        return Color.parseColor(DefaultHolder.defaultProvider.borderColor);
    }

    // Starts Python on first use; every core call goes through the module returned here.
    public static synchronized PyObject getRfCoreModule(Context context) {
        if (!Python.isStarted()) {
            Python.start(new AndroidPlatform(context));
        }
        return Python.getInstance().getModule("rf_core");
    }
}
