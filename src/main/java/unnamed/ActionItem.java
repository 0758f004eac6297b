/*
 * One row of a card: title, optional subtitle, the value text on the right in its colour, and the
 * action run when the row is tapped. createCard stores the value's TextView in valueView.
 */
package unnamed;

import android.widget.TextView;

import kotlin.jvm.functions.Function0;

public final class ActionItem {
    public final String title;
    // Never null; an empty subtitle is not shown.
    public final String subtitle;
    public final String valueText;
    public final int valueColor;
    public final Function0 action;
    public TextView valueView;

    public ActionItem(String title, String subtitle, String valueText, int valueColor, Function0 action) {
        this.title = title;
        this.subtitle = subtitle;
        this.valueText = valueText;
        this.valueColor = valueColor;
        this.action = action;
    }
}
