/*
 * Two flows. (MainActivity, JSONArray clones): the start screen was picked in "เลือกจอเริ่มต้น";
 * a full-screen page takes several cookies, one a line, and its button hands them to the core from
 * that screen on, then goes back to the IDs tab (ButtonClickListener2 mode 1 is its back button).
 * (EditText, MainActivity): OK of the "ใส่คีย์" dialog, the key goes to the core's set_key.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import org.json.JSONArray;

public final class LevelDialogListener implements DialogInterface.OnClickListener, View.OnClickListener {
    public final MainActivity activity;
    public final JSONArray clones;
    public EditText input;
    public int start;

    public LevelDialogListener(MainActivity activity, JSONArray clones) {
        this.activity = activity;
        this.clones = clones;
    }

    public LevelDialogListener(EditText input, MainActivity activity) {
        this.activity = activity;
        this.clones = null;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity a = activity;
        if (clones == null) {
            String key = input.getText().toString().trim();
            if (key.length() == 0) {
                a.showToast("ยังไม่ได้ใส่คีย์");
                return;
            }
            a.runWithProgress("กำลังตรวจคีย์...", new CoreCall(a, "set_key", key), new ActionHandler(a, (byte) 8));
            return;
        }
        start = clones.optJSONObject(which).optInt("n");
        LinearLayout page = a.createColumn();
        page.setPadding(a.dp(20), a.dp(24), a.dp(20), a.dp(24));
        page.addView(a.createTextView("วางคุกกี้หลายอัน", 20, Themes.textPrimary(), true));
        MainActivity.addToLayout(a, page, a.createTextView("วางคุกกี้บรรทัดละอัน จะใส่ให้ตั้งแต่จอ " + start + " เป็นต้นไป", 13, Themes.textMuted(), false), 6, 4);
        input = new EditText(a);
        input.setHint("คุกกี้ บรรทัดละอัน");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setMinLines(6);
        input.setGravity(Gravity.TOP);
        input.setTextColor(Themes.textPrimary());
        input.setHintTextColor(Themes.textMuted());
        input.setBackground(a.createRoundRect(Themes.surface(), 12, Themes.border()));
        input.setPadding(a.dp(14), a.dp(12), a.dp(14), a.dp(12));
        MainActivity.addToLayout(a, page, input, 12, 4);
        addButton(page, "ใส่คุกกี้", Themes.accent(), Themes.onAccent(), this);
        addButton(page, "กลับ", Themes.surface(), Themes.textPrimary(), new ButtonClickListener2(a, (byte) 1));
        ScrollView scroll = new ScrollView(a);
        scroll.setBackground(new BackgroundDrawable());
        scroll.addView(page);
        a.setContentView(scroll);
    }

    private void addButton(LinearLayout page, String label, int bg, int fg, View.OnClickListener listener) {
        TextView button = activity.createTextView(label, 16, fg, true);
        button.setGravity(Gravity.CENTER);
        button.setBackground(MainActivity.roundedBackground(activity, bg, 14));
        button.setOnClickListener(listener);
        button.setOnTouchListener(new PressEffectListener((byte) 1));
        activity.addViewWithHeight(page, button, 14, activity.dp(52));
    }

    /** "ใส่คุกกี้" on the paste page. */
    @Override
    public void onClick(View view) {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            activity.showToast("ยังไม่ได้วางคุกกี้");
            return;
        }
        activity.runAsync(new CoreCall(activity, "put_cookies", start, text), new ActionHandler(activity, (byte) 5));
        // Back to the main layout on tab 2; the list is read after put_cookies.
        new ButtonClickListener2(activity, (byte) 1).onClick(view);
    }
}
