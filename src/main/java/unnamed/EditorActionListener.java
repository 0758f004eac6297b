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

public final class EditorActionListener implements TextView.OnEditorActionListener {
    private final EditText keyField;
    private final TextView statusLabel;
    private final TextView button;
    private final MainActivity activity;
    private final ImageView logo;
    private final View halo;
    private final LinearLayout gate;
    private final ArrayList letters;

    public EditorActionListener(EditText keyField, TextView statusLabel, TextView button, MainActivity activity, ImageView logo, View halo, LinearLayout gate, ArrayList letters) {
        this.keyField = keyField;
        this.statusLabel = statusLabel;
        this.button = button;
        this.activity = activity;
        this.logo = logo;
        this.halo = halo;
        this.gate = gate;
        this.letters = letters;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        MainActivity.submitKey(keyField, statusLabel, button, activity, logo, halo, gate, letters);
        return true;
    }
}
