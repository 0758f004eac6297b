/*
 * One entry of an option sheet: title, subtitle (never null), whether it is drawn highlighted,
 * its icon drawable and the action run when it is picked.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class MenuItem {
    public final String title;
    public final String subtitle;
    public final boolean selected;
    public final int iconRes;
    public final Function0 action;

    public MenuItem(String title, String subtitle, boolean selected, int iconRes, Function0 action) {
        this.title = title;
        this.subtitle = subtitle;
        this.selected = selected;
        this.iconRes = iconRes;
        this.action = action;
    }
}
