/*
 * Overlay and checklist actions without captured state, chosen by code: 1 expand the bubble, 2 save
 * the position after a bubble drag, 3 minimise, 4 toggle the panel size, 5 close; 6 (header tap)
 * and 7-9 (checklist steps with nothing to open) do nothing.
 */
package unnamed;

import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClickAction implements Function0 {
    public final byte code;

    public ClickAction(byte code) {
        this.code = code;
    }

    @Override
    public Object invoke() {
        switch (code) {
            case 1:
                FloatingLogOverlay.showPanel();
                break;
            case 2:
                FloatingLogOverlay.savePrefs();
                break;
            case 3:
                FloatingLogOverlay.showBubble();
                break;
            case 4: {
                FloatingLogOverlay.bigPanel = !FloatingLogOverlay.bigPanel;
                // A saved size overrides "big", so it is forgotten.
                FloatingLogOverlay.appContext.getSharedPreferences("floatlog", 0).edit().remove("w").remove("h").apply();
                FloatingLogOverlay.savePrefs();
                LinearLayout panel = FloatingLogOverlay.panelLayout;
                if (panel != null) {
                    try {
                        FloatingLogOverlay.windowManager.removeView(panel);
                    } catch (Throwable ignored) {
                    }
                    FloatingLogOverlay.clearViews();
                }
                FloatingLogOverlay.showPanel();
                break;
            }
            case 5:
                FloatingLogOverlay.hideAll();
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
