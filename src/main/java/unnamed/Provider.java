/*
 * One colour theme. Colours are "#RRGGBB" strings for Color.parseColor; the status and navigation
 * bars take the page background. name is shown in settings and saved under prefs "ui"/"theme".
 */
package unnamed;

public final class Provider {
    public final String themeId;
    public final String name;
    public final boolean isDark;
    // Page background, also used for both system bars.
    public final String background;
    public final String statusBarColor;
    // Left navigation rail.
    public final String navColor;
    // Cards, rows, inputs and sheets.
    public final String surface;
    public final String inputColor;
    public final String borderColor;
    // Selected navigation pill and settings category.
    public final String selectedColor;
    // Tiles of the status card.
    public final String tileColor;
    public final String text;
    public final String muted;
    public final String accent;
    public final String onAccent;
    public final String success;
    public final String warning;
    public final String danger;

    public Provider(String themeId, String name, boolean isDark, String background, String navColor, String surface,
            String inputColor, String borderColor, String selectedColor, String tileColor, String text, String muted,
            String accent, String onAccent, String success, String warning, String danger) {
        this.themeId = themeId;
        this.name = name;
        this.isDark = isDark;
        this.background = background;
        this.statusBarColor = background;
        this.navColor = navColor;
        this.surface = surface;
        this.inputColor = inputColor;
        this.borderColor = borderColor;
        this.selectedColor = selectedColor;
        this.tileColor = tileColor;
        this.text = text;
        this.muted = muted;
        this.accent = accent;
        this.onAccent = onAccent;
        this.success = success;
        this.warning = warning;
        this.danger = danger;
    }
}
