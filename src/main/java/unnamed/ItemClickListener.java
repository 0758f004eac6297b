/*
 * Code 1: a card row was tapped, run its ActionItem's action. Code 0: the option sheet's cancel,
 * dismiss the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final Object target;
    public final byte code;

    public ItemClickListener(Object target, byte code) {
        this.target = target;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        if (code == 1) {
            ((ActionItem) target).action.invoke();
        } else {
            ((Dialog) target).dismiss();
        }
    }
}
