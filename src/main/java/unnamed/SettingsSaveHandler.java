/*
 * "บันทึก" on the shared-game form: saves the game (place id or link), the room type and the three
 * numbers in the core, shows its reply (saved, or why not) and reloads tab 1. Blank or invalid
 * numbers take the form's defaults.
 */
package unnamed;

import android.widget.EditText;

import com.garlatix.v2.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class SettingsSaveHandler implements Function0 {
    public final MainActivity activity;
    public final Ref.ObjectRef saveButtonRef;
    public final Ref.ObjectRef modeRef;
    public final EditText place;
    public final EditText checkInterval;
    public final EditText confirmN;
    public final EditText lowCap;

    public SettingsSaveHandler(MainActivity activity, Ref.ObjectRef saveButtonRef, Ref.ObjectRef modeRef, EditText place, EditText checkInterval, EditText confirmN, EditText lowCap) {
        this.activity = activity;
        this.saveButtonRef = saveButtonRef;
        this.modeRef = modeRef;
        this.place = place;
        this.checkInterval = checkInterval;
        this.confirmN = confirmN;
        this.lowCap = lowCap;
    }

    static int number(EditText field, int fallback) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public Object invoke() {
        MainActivity a = activity;
        a.runAsync(new CoreCall(a, "save_game", place.getText().toString().trim(), (String) modeRef.element,
                number(checkInterval, 60), number(confirmN, 4), number(lowCap, 0)), new ActionHandler(a, (byte) 0));
        // Queued behind save_game, so the form shows what was stored.
        a.selectTab(1);
        return Unit.INSTANCE;
    }
}
