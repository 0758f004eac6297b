/*
 * Runs a button's action on click (code 1 app buttons, code 0 overlay header buttons).
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ButtonClickListener implements View.OnClickListener {
    public final Function0 action;
    public final byte code;

    public ButtonClickListener(Function0 action, byte code) {
        this.action = action;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        action.invoke();
    }
}
