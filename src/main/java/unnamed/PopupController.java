/*
 * Popup that can be shown, dismissed and queried, and that exposes its ListView.
 */
package unnamed;

import android.widget.ListView;

public interface PopupController {
   void dismiss();

   ListView getListView();

   boolean isShowing();

   void show();
}
