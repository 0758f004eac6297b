/*
 * Handles two buttons on the main activity, chosen by mode: 0 asks for a key in a dialog, and any
 * other value goes back to the main layout on tab 2.
 */
package unnamed;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garlatix.v2.MainActivity;

public final class ButtonClickListener2 implements View.OnClickListener {

    public final MainActivity activity;
    public final byte mode;

    public ButtonClickListener2(MainActivity activity, byte mode) {
        this.mode = (byte) mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        byte currentMode = this.mode;
        MainActivity activity = this.activity;

        switch (currentMode) {
            case 0:
                EditText input = new EditText(activity);
                input.setHint("วางคีย์ที่นี่");
                input.setSingleLine(true);

                // Masks the key as a password, makes Done the keyboard action, turns off the
                // full-screen extract editor, and keeps the text out of saved view state.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                input.setSaveEnabled(false);

                // The positive button gives the EditText and the activity to LevelDialogListener.
                // The negative button has no listener, so it only closes the dialog.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle("ใส่คีย์")
                        .setMessage("ใส่ครั้งเดียว แอปจะจำไว้ในเครื่องนี้")
                        .setView(input)
                        .setPositiveButton("ตรวจสอบ", new LevelDialogListener(input, activity))
                        .setNegativeButton("ยกเลิก", null);

                builder.show();
                break;

            default:
                LinearLayout rootLayout = activity.rootLayout;

                // rootLayout must already exist; otherwise throwUninitialized reports it under the
                // name mainView.
                if (rootLayout == null) {
                    CompareUtils.throwUninitialized("mainView");
                    throw null;
                }

                activity.setContentView(rootLayout);

                activity.selectTab(2);
                break;
        }
    }
}
