/*
 * "เพิ่มเข้าคลัง" on the per-screen game form: adds the typed place id or link to the pool in the
 * core, toasts its reply (added, or why not) and reloads tab 1.
 */
package unnamed;

import android.widget.EditText;

import com.garlatix.v2.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SaveClickListener implements Function0 {
    public final EditText input;
    public final DialogListener buttonRef;
    public final MainActivity activity;
    public final int token;

    public SaveClickListener(EditText input, DialogListener buttonRef, MainActivity activity, int token) {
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
        activity.runAsync(new CoreCall(activity, "pool_add", text), new ActionHandler(activity, (byte) 7));
        // Queued behind pool_add, so the pool is read afterwards.
        activity.selectTab(1);
        return Unit.INSTANCE;
    }
}
