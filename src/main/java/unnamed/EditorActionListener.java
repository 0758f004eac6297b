/*
 * The key field's keyboard action: Done submits the key like the button does.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;

/**
 * The keyboard path reuses SubmitClickListener's fields and submit logic, so pressing Done and
 * tapping the button go through the same onClick.
 */
public final class EditorActionListener extends SubmitClickListener implements TextView.OnEditorActionListener {

    public EditorActionListener(EditText keyField, TextView statusLabel, TextView button, MainActivity activity, ImageView logo, View halo, LinearLayout gate, ArrayList letters) {
        super(keyField, statusLabel, button, activity, logo, halo, gate, letters);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for any other action lets the field handle it in its usual way.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // onClick receives the field itself as its view, and returning true marks Done as consumed
        // so the keyboard's default handling does not also run.
        onClick(v);
        return true;
    }
}
