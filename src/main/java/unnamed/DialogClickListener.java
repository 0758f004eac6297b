/*
 * OK of the FPS-lock dialog: the typed number (blank or invalid = 0 = off) is saved as fps_cap, then
 * ViewUpdater stores it and relabels the item.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garlatix.v2.MainActivity;

import kotlin.jvm.internal.Ref;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final MainActivity activity;
    public final FpsSettings fpsSettings;
    public final Ref.ObjectRef itemRef;
    public final byte code;

    public DialogClickListener(EditText input, MainActivity activity, FpsSettings fpsSettings, Ref.ObjectRef itemRef, byte code) {
        this.input = input;
        this.activity = activity;
        this.fpsSettings = fpsSettings;
        this.itemRef = itemRef;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int fps;
        try {
            fps = Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            fps = 0;
        }
        activity.runAsync(new CoreCall(activity, "set_setting", "fps_cap", fps), new ViewUpdater(fpsSettings, fps, itemRef));
    }
}
