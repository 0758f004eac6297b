/*
 * Runs on the background executor when the key gate opens: reads the stored key state from the
 * core ({skip, key}) and hands it, or the Failure, to SetupStepRunnable state 1 on the UI thread.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class KeyCheckTask implements Runnable {
    private final MainActivity activity;
    private final ImageView logo;
    private final View halo;
    private final LinearLayout gate;
    private final ArrayList letters;
    private final EditText keyField;
    private final TextView button;

    public KeyCheckTask(MainActivity activity, ImageView logo, View halo, LinearLayout gate, ArrayList letters, EditText keyField, TextView button) {
        this.activity = activity;
        this.logo = logo;
        this.halo = halo;
        this.gate = gate;
        this.letters = letters;
        this.keyField = keyField;
        this.button = button;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = new JSONObject(CoreCall.call(activity, "key_state"));
        } catch (Throwable t) {
            result = new Failure(t);
        }
        activity.runOnUiThread(new SetupStepRunnable(result, activity, logo, halo, gate, letters, keyField, button));
    }
}
