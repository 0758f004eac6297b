/*
 * Menu of one game-pool entry. Code 15 opens the option sheet: room types for a game entry (not for
 * a VIP link) and delete. Each sheet entry is a MenuAction too: 0 normal, 1 low, 2 low_same set the
 * room type through the core (SettingsCallback mode 4 toasts and reloads tab 1), 3 removes the
 * entry (mode 2). The entry's place in the pool is its "index" field. The sheet draws "selected"
 * entries in the danger colour, so only delete is selected; the room in use says so in its subtitle.
 */
package unnamed;

import com.garlatix.v2.MainActivity;
import com.garlatix.v2.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class MenuAction implements Function0 {
    static final String[] MODES = {"normal", "low", "low_same"};

    public final MainActivity activity;
    public final JSONObject entry;
    public final byte code;

    public MenuAction(MainActivity activity, JSONObject entry, byte code) {
        this.activity = activity;
        this.entry = entry;
        this.code = code;
    }

    @Override
    public Object invoke() {
        MainActivity a = activity;
        int index = entry.optInt("index");
        switch (code) {
            case 15: {
                String mode = entry.optString("mode");
                String name = entry.optString("name");
                String place = entry.optString("place_id");
                MenuItem remove = new MenuItem("ลบออกจากคลัง", "", true, R.drawable.rf_logo, new MenuAction(a, entry, (byte) 3));
                if ("link".equals(entry.optString("kind"))) {
                    a.addOptionSection(name.length() == 0 ? "ลิงก์ VIP" : name, place, remove);
                } else {
                    boolean low = "low".equals(mode);
                    boolean lowSame = "low_same".equals(mode);
                    a.addOptionSection(name.length() == 0 ? "Place " + place : name, "เลือกแบบห้อง หรือลบออกจากคลัง",
                            new MenuItem("ห้องปกติ", !low && !lowSame ? "✓ ใช้อยู่" : "", false, R.drawable.rf_logo, new MenuAction(a, entry, (byte) 0)),
                            new MenuItem("ห้องคนน้อย", (low ? "✓ ใช้อยู่ · " : "") + "แต่ละไอดีอยู่คนละห้อง", false, R.drawable.rf_logo, new MenuAction(a, entry, (byte) 1)),
                            new MenuItem("ห้องเดียวกัน", (lowSame ? "✓ ใช้อยู่ · " : "") + "ทุกไอดีเข้าห้องเดียวกัน ถ้าเต็มจะแยกห้องให้", false, R.drawable.rf_logo, new MenuAction(a, entry, (byte) 2)),
                            remove);
                }
                break;
            }
            case 3:
                a.runAsync(new CoreCall(a, "pool_remove", index), new SettingsCallback(a.loadToken, a, (byte) 2));
                break;
            default:
                a.runAsync(new CoreCall(a, "pool_set_mode", index, MODES[code]), new SettingsCallback(a.loadToken, a, (byte) 4));
                break;
        }
        return Unit.INSTANCE;
    }
}
