/*
 * A theme row: choosing another theme remembers it (prefs ui/theme), makes it current and
 * recreates the activity; the theme in use does nothing.
 */
package unnamed;

import com.garlatix.v2.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ThemeSelectAction implements Function0 {
    public final boolean inUse;
    public final MainActivity activity;
    public final Provider theme;

    public ThemeSelectAction(boolean inUse, MainActivity activity, Provider theme) {
        this.inUse = inUse;
        this.activity = activity;
        this.theme = theme;
    }

    @Override
    public Object invoke() {
        if (!inUse) {
            activity.getSharedPreferences("ui", 0).edit().putString("theme", theme.name).apply();
            DefaultHolder.defaultProvider = theme;
            activity.recreate();
        }
        return Unit.INSTANCE;
    }
}
