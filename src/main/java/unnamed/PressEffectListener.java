/*
 * Touch listener with two uses. Code 1: press feedback (shrinks and dims the view while held) for
 * views that also have a click listener, so it never consumes the touch. Code 0: the floating
 * panel's "◢" resize handle; dragging it resizes the panel window, and the final size is kept in
 * the "floatlog" prefs ("w", "h", in pixels).
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public final class PressEffectListener implements View.OnTouchListener {
    private final byte code;

    public PressEffectListener(byte code) {
        this.code = code;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any code other than 0 takes this press-feedback path.
        if (code != 0) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(0.96f).scaleY(0.96f).alpha(0.8f).setDuration(80).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(120).start();
            }
            // Returning false leaves the touch unconsumed, so the view's own click listener still
            // fires.
            return false;
        }
        LinearLayout panel = FloatingLogOverlay.panelLayout;
        WindowManager wm = FloatingLogOverlay.windowManager;
        // With no overlay panel or window manager, or a panel not laid out as a window, there is
        // nothing to resize and the touch passes through.
        if (panel == null || wm == null || !(panel.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return false;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A width of 0 or less, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), is not a
                // pixel size, so the panel's measured width is the starting point.
                FloatingLogOverlay.resizeStartWidth = lp.width > 0 ? lp.width : panel.getWidth();
                FloatingLogOverlay.resizeStartHeight = lp.height > 0 ? lp.height : panel.getHeight();
                FloatingLogOverlay.dragStartTouchX = event.getRawX();
                FloatingLogOverlay.dragStartTouchY = event.getRawY();
                // Consuming DOWN is what makes the later MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxW = v.getResources().getDisplayMetrics().widthPixels;
                int maxH = v.getResources().getDisplayMetrics().heightPixels;
                // The new size is the start size plus the finger's raw screen displacement; a
                // start width of 600 with the finger moved from x 100 to x 160 gives 660.
                int w = FloatingLogOverlay.resizeStartWidth + (int) (event.getRawX() - FloatingLogOverlay.dragStartTouchX);
                int h = FloatingLogOverlay.resizeStartHeight + (int) (event.getRawY() - FloatingLogOverlay.dragStartTouchY);
                // Width is held between dp(220) and the screen width, height between dp(150) and
                // the screen height; w 5000 on a 1080-pixel-wide screen becomes 1080.
                lp.width = Math.max(FloatingLogOverlay.dp(220), Math.min(w, maxW));
                lp.height = Math.max(FloatingLogOverlay.dp(150), Math.min(h, maxH));
                wm.updateViewLayout(panel, lp);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The size saved is the last clamped size applied to the window, written on both
                // UP and CANCEL; apply() writes in the background.
                Context app = v.getContext().getApplicationContext();
                app.getSharedPreferences("floatlog", 0).edit().putInt("w", lp.width).putInt("h", lp.height).apply();
                return true;
            // Other actions are consumed too, so the handle keeps the whole gesture.
            default:
                return true;
        }
    }
}
