/*
 * An option-sheet entry was tapped: close the sheet, then run the entry's action.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class DialogItemClickListener implements View.OnClickListener {
    public final Dialog sheet;
    public final MenuItem entry;

    public DialogItemClickListener(Dialog sheet, MenuItem entry) {
        this.sheet = sheet;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        sheet.dismiss();
        entry.action.invoke();
    }
}
