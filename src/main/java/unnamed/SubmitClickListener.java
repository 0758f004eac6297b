/*
 * The key gate's button: submits the typed key through MainActivity.submitKey.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;

/**
 * Captures the key field, status label, button and the reveal's logo, halo, gate and letters when
 * the gate is built, so a tap can hand all of them on.
 */
public class SubmitClickListener implements View.OnClickListener {
    private final EditText keyField;
    private final TextView statusLabel;
    private final TextView button;
    private final MainActivity activity;
    private final ImageView logo;
    private final View halo;
    private final LinearLayout gate;
    private final ArrayList letters;

    public SubmitClickListener(EditText keyField, TextView statusLabel, TextView button, MainActivity activity, ImageView logo, View halo, LinearLayout gate, ArrayList letters) {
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
    public void onClick(View v) {
        // submitKey is static, so the activity goes in as an argument; the listener adds no checks
        // of its own, even on an empty field.
        MainActivity.submitKey(keyField, statusLabel, button, activity, logo, halo, gate, letters);
    }
}
