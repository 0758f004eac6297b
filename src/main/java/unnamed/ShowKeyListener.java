/*
 * The key gate's "แสดง"/"ซ่อน" (show/hide) toggle: flips whether the key is masked.
 */
package unnamed;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class ShowKeyListener implements View.OnClickListener {
    /**
     * Shared holder of the masked state, kept across taps.
     */
    private final BooleanHolder revealed;
    private final EditText keyField;
    private final TextView toggle;

    public ShowKeyListener(BooleanHolder revealed, EditText keyField, TextView toggle) {
        this.revealed = revealed;
        this.keyField = keyField;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        revealed.value = !revealed.value;
        // The text class combined with visible-password shows the characters; combined with
        // password it masks them.
        keyField.setInputType(InputType.TYPE_CLASS_TEXT
                | (revealed.value ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Puts the caret after the last character so typing continues at the end.
        keyField.setSelection(keyField.getText().length());
        // The label names what the next tap does: ซ่อน (hide) while the key is shown.
        toggle.setText(revealed.value ? "ซ่อน" : "แสดง");
    }
}
