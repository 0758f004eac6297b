/*
 * The key gate's "แสดง"/"ซ่อน" (show/hide) toggle: flips whether the key is masked.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class ShowKeyListener implements View.OnClickListener {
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
        // 145 = text + visible password, 129 = text + password.
        keyField.setInputType(revealed.value ? 145 : 129);
        keyField.setSelection(keyField.getText().length());
        toggle.setText(revealed.value ? "ซ่อน" : "แสดง");
    }
}
