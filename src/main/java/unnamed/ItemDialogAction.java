/*
 * A dropdown row: shows its choices; the picked choice's value is saved under the row's key in the
 * core, then ViewUpdater relabels the row.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garlatix.v2.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Serves as both the row's tap action (invoke) and the choice list's click listener, so one object
 * carries the choices from display through to saving.
 */
public final class ItemDialogAction implements Function0, DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String title;
    public final List<Pair<String, String>> choices;
    public final String key;
    public final Ref.ObjectRef itemRef;

    public ItemDialogAction(MainActivity activity, String title, List<Pair<String, String>> choices, String key, Ref.ObjectRef itemRef) {
        this.activity = activity;
        this.title = title;
        this.choices = choices;
        this.key = key;
        this.itemRef = itemRef;
    }

    @Override
    public Object invoke() {
        // labels[i] comes from choices.get(i).first, so the which index the dialog reports picks
        // the same Pair; which 1 saves choices.get(1).second.
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = choices.get(i).first;
        }
        // The negative button has a null listener, so it only closes the dialog and nothing is
        // saved.
        new AlertDialog.Builder(activity).setTitle(title).setItems(labels, this).setNegativeButton("ยกเลิก", null).show();
        return Unit.INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // runAsync runs the save through the core, and ViewUpdater gets itemRef, choices and which
        // so it can relabel the row with the picked choice.
        activity.runAsync(new CoreCall(activity, "set_setting", key, choices.get(which).second), new ViewUpdater(itemRef, choices, which));
    }
}
