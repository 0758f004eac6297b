/*
 * Dismiss listener of every showMessage dialog. Closing a message needs nothing further.
 */
package unnamed;

import android.content.DialogInterface;

import com.garlatix.v2.MainActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
