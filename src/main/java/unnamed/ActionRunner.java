/*
 * The app's actions in one Function0, chosen by code. Works (0 game settings, 1 status, 13 key
 * status, 22 clone scan, 23 accounts, 24 screens, 25 picker config) run on the background executor
 * and return the core's String. Every other code is a click action on the UI thread: it does its
 * effect (usually queues a core call with its completion) and returns Unit. Codes 12 and 16 ask
 * first; the confirm button comes back to onClick.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.garlatix.v2.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionRunner implements Function0, DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final byte code;

    public ActionRunner(MainActivity activity, byte code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public Object invoke() {
        MainActivity a = activity;
        switch (code) {
            case 0:
                return CoreCall.call(a, "game_settings");
            case 1:
                return CoreCall.call(a, "status");
            case 13:
                return CoreCall.call(a, "key_status");
            case 22:
                return CoreCall.call(a, "scan_clones");
            case 23:
                return CoreCall.call(a, "accounts");
            case 24:
                return CoreCall.call(a, "screens");
            case 25:
                return CoreCall.call(a, "picker_config");
            case 2:
            case 3:
                // 2 closes the games, 3 leaves them open; ActionHandler 10 stops KeepService.
                a.runAsync(new CoreCall(a, "stop_rejoin", code == 2), new ActionHandler(a, (byte) 10));
                break;
            case 4:
                a.runAsync(new CoreCall(a, "start_rejoin"), new ActionHandler(a, (byte) 6));
                break;
            case 5:
                if (FloatingLogOverlay.isShowing()) {
                    FloatingLogOverlay.hideAll();
                } else if (Settings.canDrawOverlays(a)) {
                    FloatingLogOverlay.start(a, false);
                } else {
                    a.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + a.getPackageName())));
                }
                // The status page only redraws on a changed payload, so the button label is
                // refreshed here.
                a.selectTab(0);
                break;
            case 6:
            case 11:
                a.runAsync(new CoreCall(a, "set_setting", "per_game", code == 11), new SettingsCallback(a.loadToken, a, (byte) 1));
                break;
            case 7:
                a.runAsync(new CoreCall(a, "clear_counts"), new ActionHandler(a, (byte) 12));
                break;
            case 8:
                a.runAsync(new CoreCall(a, "reset_timings"), new ActionHandler(a, (byte) 7));
                break;
            case 9:
                a.checkForUpdate(true);
                break;
            case 10:
                a.getApplicationContext().getSharedPreferences("floatlog", 0).edit().putBoolean("auto", !FloatingLogOverlay.isAutoStart(a)).apply();
                a.selectTab(3);
                break;
            case 12:
                new AlertDialog.Builder(a).setTitle("ลบข้อมูลทั้งหมดของแอปนี้?").setMessage("เกม ค่าตั้ง จำนวนรีจอย และบันทึกจะหายหมด (ไม่แตะไอดีในโคลน)").setPositiveButton("ลบ", this).setNegativeButton("ยกเลิก", null).show();
                break;
            case 15:
                // ActionHandler 11 asks for the start screen, then LevelDialogListener opens the
                // paste page.
                a.runAsync(new CoreCall(a, "clone_list"), new ActionHandler(a, (byte) 11));
                break;
            case 16:
                new AlertDialog.Builder(a).setTitle("ออกจากระบบทุกจอ?").setMessage("ไอดีในทุกโคลนจะถูกลบออก และ Roblox ทุกจอจะถูกปิด").setPositiveButton("ออกจากระบบ", this).setNegativeButton("ยกเลิก", null).show();
                break;
            case 17:
            case 19:
                a.selectTab(2);
                break;
            case 18:
                // Category 6 "เครื่องมือ" holds the key section.
                a.settingsCategory = 6;
                a.selectTab(3);
                break;
            case 20:
                a.selectTab(1);
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }

    /** Confirm button of codes 12 and 16. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity a = activity;
        if (code == 12) {
            a.runAsync(new CoreCall(a, "delete_all_data"), new ActionHandler(a, (byte) 8));
        } else {
            a.runAsync(new CoreCall(a, "logout_all"), new ActionHandler(a, (byte) 1));
            // Queued behind logout_all on the single executor, so the list is read afterwards.
            a.selectTab(2);
        }
    }
}
