/*
 * Fills the status tab's "จอที่จะเริ่ม" picker from the core's screen list: one row per screen whose
 * value toggles whether it starts, and with per-screen games a row choosing its pool game
 * (assign maps package -> pool index; none = the first). The rows' actions are this class again: mode 1 toggles
 * (set_screen), mode 2 chooses a game (assign_game); each relabels its row when the core is done.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class plays three parts. As Function1 it takes the core's reply: mode 0 is the screen list,
 * and modes 1 and 2 are a saved change. As Function0 it handles a row tap, and as the dialog
 * listener it takes a picked pool game. Each row gets its own instance from row.
 */
public final class ServerListCallback implements Function1, Function0, DialogInterface.OnClickListener {
    public final int token;
    public final MainActivity activity;
    public final LinearLayout picker;
    public final TextView pickerStatus;
    public final JSONObject config;
    public final boolean perGame;
    public final JSONArray pool;
    public final JSONObject assign;
    public final byte mode;
    public final String pkg;
    /**
     * Holds the row's ActionItem. It is set after the item is built, because the item needs this
     * callback first, and it is read when the core replies.
     */
    public final Ref.ObjectRef itemRef = new Ref.ObjectRef();
    /**
     * Whether this screen starts. It is flipped locally before set_screen, and the reply only
     * redraws the label from this value.
     */
    public boolean chosen;
    /**
     * Pool index shown on a game row; for example, assign {pkg: 2} gives 2 and a missing entry
     * gives 0.
     */
    public int choice;

    public ServerListCallback(int token, MainActivity activity, LinearLayout picker, TextView pickerStatus, JSONObject config, boolean perGame, JSONArray pool, JSONObject assign) {
        this(token, activity, picker, pickerStatus, config, perGame, pool, assign, (byte) 0, null);
    }

    private ServerListCallback(int token, MainActivity activity, LinearLayout picker, TextView pickerStatus, JSONObject config, boolean perGame, JSONArray pool, JSONObject assign, byte mode, String pkg) {
        this.token = token;
        this.activity = activity;
        this.picker = picker;
        this.pickerStatus = pickerStatus;
        this.config = config;
        this.perGame = perGame;
        this.pool = pool;
        this.assign = assign;
        this.mode = mode;
        this.pkg = pkg;
    }

    /**
     * Copies the shared picker, pool, assign and token into a per-row instance with its own mode,
     * package and state.
     */
    private ServerListCallback row(byte mode, String pkg) {
        return new ServerListCallback(token, activity, picker, pickerStatus, config, perGame, pool, assign, mode, pkg);
    }

    /**
     * Label order: the entry's name, else "ลิงก์ VIP" for kind link, else "Place " plus place_id.
     * A null pool or an out-of-range index gives the not-chosen label.
     */
    private String poolLabel(int i) {
        JSONObject entry = pool == null ? null : pool.optJSONObject(i);
        if (entry == null) {
            return "ยังไม่ได้เลือก";
        }
        String name = entry.optString("name");
        return name.length() > 0 ? name : ("link".equals(entry.optString("kind")) ? "ลิงก์ VIP" : "Place " + entry.optString("place_id"));
    }

    /** mode 0: the screen list arrived; mode 1/2: the core saved this row's change. */
    @Override
    public Object invoke(Object reply) {
        MainActivity a = activity;
        // Modes 1 and 2 ignore the reply's content and the load token, and just relabel from local
        // state.
        if (mode != 0) {
            ActionItem item = (ActionItem) itemRef.element;
            if (item.valueView != null && mode == 1) {
                item.valueView.setText(chosen ? "✓ เริ่ม" : "ไม่เริ่ม");
                item.valueView.setTextColor(chosen ? Themes.success() : Themes.textMuted());
            } else if (item.valueView != null) {
                item.valueView.setText(poolLabel(choice) + " ▾");
            }
            return Unit.INSTANCE;
        }
        // A list that arrives after a newer load started is dropped, so an old picker is never
        // filled.
        if (token != a.loadToken) {
            return Unit.INSTANCE;
        }
        JSONArray screens;
        try {
            // A reply that is not a JSON array fails with IllegalStateException.
            screens = new JSONArray((String) reply);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        // The placeholder status text goes first, whether rows or the no-clones warning follow.
        picker.removeView(pickerStatus);
        if (screens.length() == 0) {
            MainActivity.addToLayout(a, picker, a.createTextView("ไม่เจอโคลน Roblox ในเครื่องนี้", 13, Themes.warning(), false), 6, 4);
            return Unit.INSTANCE;
        }
        ArrayList<ActionItem> items = new ArrayList<>();
        // Each screen gives one toggle row, plus a game row when perGame is on, so three screens
        // give six rows.
        for (int i = 0; i < screens.length(); i++) {
            JSONObject screen = screens.optJSONObject(i);
            String pkg = screen.optString("package");
            String name = screen.optString("name");
            int n = screen.optInt("n");
            ServerListCallback toggle = row((byte) 1, pkg);
            toggle.chosen = screen.optBoolean("chosen");
            ActionItem item = new ActionItem("จอ " + n + (name.length() == 0 ? "" : " · " + name),
                    screen.optBoolean("logged") ? pkg : "ยังไม่ได้ล็อกอิน · " + pkg,
                    toggle.chosen ? "✓ เริ่ม" : "ไม่เริ่ม", toggle.chosen ? Themes.success() : Themes.textMuted(), toggle);
            toggle.itemRef.element = item;
            items.add(item);
            if (perGame) {
                ServerListCallback game = row((byte) 2, pkg);
                // An unassigned screen joins the first pool game, as in the core.
                game.choice = assign == null ? 0 : assign.optInt(pkg, 0);
                ActionItem gameItem = new ActionItem("เกมของจอ " + n, "", game.poolLabel(game.choice) + " ▾", Themes.accent(), game);
                game.itemRef.element = gameItem;
                items.add(gameItem);
            }
        }
        // createCard adds into sectionContainer when set: here, the picker column.
        a.sectionContainer = picker;
        // The finally resets sectionContainer even if createCard throws, so later cards are not
        // placed in the picker.
        try {
            a.createCard(items.toArray(new ActionItem[0]));
        } finally {
            a.sectionContainer = null;
        }
        return Unit.INSTANCE;
    }

    /** A row was tapped. */
    @Override
    public Object invoke() {
        MainActivity a = activity;
        if (mode == 1) {
            // Flipped before the call so the reply can show the new state.
            chosen = !chosen;
            a.runAsync(new CoreCall(a, "set_screen", pkg, chosen), this);
        } else if (pool == null || pool.length() == 0) {
            a.showToast("ยังไม่มีเกมในคลัง เพิ่มที่แท็บเกมก่อน");
        } else {
            String[] labels = new String[pool.length()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = poolLabel(i);
            }
            // This instance is the items listener, so the picked index reaches onClick on the same
            // row.
            new AlertDialog.Builder(a).setTitle("เลือกเกมให้จอนี้").setItems(labels, this).setNegativeButton("ยกเลิก", null).show();
        }
        return Unit.INSTANCE;
    }

    /** A pool game was picked for this screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stored before the call so the reply relabels with the picked game.
        choice = which;
        activity.runAsync(new CoreCall(activity, "assign_game", pkg, which), this);
    }
}
