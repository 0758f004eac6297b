/*
 * A settings toggle: flips the flag and saves it under key in the core; when saved, the row's value
 * reads "เปิด"/"ปิด" again (a refusal from the core is shown).
 */
package unnamed;

import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ToggleListener implements Function0, Function1 {
    public final BooleanHolder flag;
    public final MainActivity activity;
    public final String key;
    public final Ref.ObjectRef itemRef;

    public ToggleListener(BooleanHolder flag, MainActivity activity, String key, Ref.ObjectRef itemRef) {
        this.flag = flag;
        this.activity = activity;
        this.key = key;
        this.itemRef = itemRef;
    }

    @Override
    public Object invoke() {
        flag.value = !flag.value;
        activity.runAsync(new CoreCall(activity, "set_setting", key, flag.value), this);
        return Unit.INSTANCE;
    }

    /** Completion of set_setting. */
    @Override
    public Object invoke(Object reply) {
        if (((String) reply).length() > 0) {
            activity.showMessage((String) reply);
        }
        ActionItem item = (ActionItem) itemRef.element;
        TextView view = item == null ? null : item.valueView;
        if (view != null) {
            view.setText(flag.value ? "เปิด" : "ปิด");
            view.setTextColor(flag.value ? Themes.success() : Themes.textMuted());
        }
        return Unit.INSTANCE;
    }
}
