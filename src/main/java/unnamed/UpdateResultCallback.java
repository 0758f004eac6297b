/*
 * Result of the update check: a newer version is offered in a dialog whose button downloads and
 * installs it (the core's install_update; "ok" shows the installing dialog through ActionHandler);
 * being up to date is said only when the user asked (manual).
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.garlatix.v2.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateResultCallback implements Function1 {
    private final MainActivity activity;
    private final boolean manual;

    public UpdateResultCallback(MainActivity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;
    }

    @Override
    public Object invoke(Object reply) {
        MainActivity a = activity;
        JSONObject info;
        try {
            info = new JSONObject((String) reply);
        } catch (JSONException e) {
            if (manual) {
                a.showMessage(MainActivity.friendlyError(e));
            }
            return Unit.INSTANCE;
        }
        if (info.optBoolean("newer")) {
            new AlertDialog.Builder(a)
                    .setTitle("มีเวอร์ชันใหม่")
                    .setMessage("เวอร์ชัน " + info.optString("version_name") + " พร้อมให้อัปเดต")
                    .setPositiveButton("อัปเดต", (dialog, which) -> a.runWithProgress("กำลังดาวน์โหลดอัปเดต...", new CoreCall(a, "install_update"), new ActionHandler(a, (byte) 13)))
                    .setNegativeButton("ภายหลัง", null)
                    .show();
        } else if (manual) {
            a.showMessage("เป็นเวอร์ชันล่าสุดแล้ว");
        }
        return Unit.INSTANCE;
    }
}
