/*
 * "เพิ่มเข้าคลัง" on the per-screen game form: a blank input is refused with a toast; otherwise the
 * typed place id or link is added to the pool in the core and tab 1 reloads (SettingsCallback mode 1,
 * when token is still the current load).
 */
package unnamed;

import android.widget.EditText;

import com.garlatix.v2.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class SaveClickListener implements Function0 {
    public final EditText input;
    public final Ref.ObjectRef buttonRef;
    public final MainActivity activity;
    public final int token;

    public SaveClickListener(EditText input, Ref.ObjectRef buttonRef, MainActivity activity, int token) {
        this.input = input;
        this.buttonRef = buttonRef;
        this.activity = activity;
        this.token = token;
    }

    @Override
    public Object invoke() {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            activity.showToast("ใส่ Place ID หรือลิงก์ก่อน");
            return Unit.INSTANCE;
        }
        activity.runAsync(new CoreCall(activity, "pool_add", text), new SettingsCallback(token, activity, (byte) 1));
        return Unit.INSTANCE;
    }
}
