/*
 * Runs one UI action in a Function0 chosen by kind. Kinds 0 to 3 write a preset string into the
 * shared Ref.ObjectRef and then refresh the choice views, so they show the new selection. Kind 4,
 * built by the second constructor, opens a numeric dialog for the FPS value and hands the entered
 * text to DialogClickListener.
 */
package unnamed;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.garlatix.v2.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class QualityAction implements Function0 {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Ref.ObjectRef state;

    /**
     * Used for kinds 0 to 3: listener becomes the shared state, listener2 the selected view
     * holder, and list the views to refresh.
     */
    public QualityAction(Ref.ObjectRef listener, Ref.ObjectRef listener2, List list, byte kind) {
        this.kind = kind;
        this.state = listener;
        this.first = listener2;
        this.second = list;
    }

    /**
     * Always kind 4, so invoke takes the default branch.
     */
    public QualityAction(MainActivity mainActivity, FpsSettings fpsSettings, Ref.ObjectRef dialogListener) {
        this.kind = (byte) 4;
        this.first = mainActivity;
        this.second = fpsSettings;
        this.state = dialogListener;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        Ref.ObjectRef dialogListener = this.state;
        Object secondValue = this.second;
        Object firstValue = this.first;
        switch (kind) {
            case 0: {
                Ref.ObjectRef selected = (Ref.ObjectRef) firstValue;
                List list = (List) secondValue;
                // The value is written before refreshChoiceViews, so the refresh sees the new
                // choice.
                dialogListener.element = "vip";
                MainActivity.refreshChoiceViews(selected, list, dialogListener);
                return Unit.INSTANCE;
            }
            case 1: {
                Ref.ObjectRef selected = (Ref.ObjectRef) firstValue;
                List list = (List) secondValue;
                dialogListener.element = "low";
                MainActivity.refreshChoiceViews(selected, list, dialogListener);
                return Unit.INSTANCE;
            }
            case 2: {
                Ref.ObjectRef selected = (Ref.ObjectRef) firstValue;
                List list = (List) secondValue;
                dialogListener.element = "low_same";
                MainActivity.refreshChoiceViews(selected, list, dialogListener);
                return Unit.INSTANCE;
            }
            case 3: {
                Ref.ObjectRef selected = (Ref.ObjectRef) firstValue;
                List list = (List) secondValue;
                dialogListener.element = "normal";
                MainActivity.refreshChoiceViews(selected, list, dialogListener);
                return Unit.INSTANCE;
            }
            default: {
                MainActivity mainActivity = (MainActivity) firstValue;
                FpsSettings changed = (FpsSettings) secondValue;
                EditText edit = new EditText(mainActivity);
                int fps = changed.fpsCap;
                // A stored fps of 0 or less shows an empty field with the example hint.
                edit.setText(fps > 0 ? String.valueOf(fps) : "");
                edit.setHint("เช่น 30");
                edit.setSingleLine(true);
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                // DialogClickListener kind 0 gets the field, activity, settings and listener, so
                // it can read and store the typed value. The cancel button has no listener.
                new AlertDialog.Builder(mainActivity).setTitle("ล็อก FPS (ใส่ 0 = ปิด)").setView(edit).setPositiveButton("ตกลง", new DialogClickListener(edit, mainActivity, changed, dialogListener, (byte) 0)).setNegativeButton("ยกเลิก", null).show();
                return Unit.INSTANCE;
            }
        }
    }
}
