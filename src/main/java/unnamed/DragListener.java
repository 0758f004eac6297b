/*
 * Moves the overlay window (bubble or panel) with the finger. A touch that never moved past a few
 * pixels is a tap (onTap); a drag ends by saving the position and running onDragEnd, if any.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import kotlin.jvm.functions.Function0;

public final class DragListener implements View.OnTouchListener {
    public final Function0 onTap;
    public final Function0 onDragEnd;

    public DragListener(Function0 onTap, Function0 onDragEnd) {
        this.onTap = onTap;
        this.onDragEnd = onDragEnd;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The finger's raw screen point and the window position at touch-down are the
                // fixed origin for every later move, so each MOVE is measured from here and
                // rounding does not build up.
                FloatingLogOverlay.dragStartTouchX = event.getRawX();
                FloatingLogOverlay.dragStartTouchY = event.getRawY();
                FloatingLogOverlay.dragStartX = FloatingLogOverlay.posX;
                FloatingLogOverlay.dragStartY = FloatingLogOverlay.posY;
                FloatingLogOverlay.dragMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - FloatingLogOverlay.dragStartTouchX);
                int dy = (int) (event.getRawY() - FloatingLogOverlay.dragStartTouchY);
                // Until the finger has gone 6 dp from the start on either axis, the touch may
                // still be a tap and the window stays put. For example, at dp(6) = 18 px a move of
                // 10 px by 4 px is ignored. Once dragMoved is set, this check no longer applies,
                // so small moves then follow the finger.
                if (!FloatingLogOverlay.dragMoved && Math.abs(dx) < FloatingLogOverlay.dp(6) && Math.abs(dy) < FloatingLogOverlay.dp(6)) {
                    return true;
                }
                FloatingLogOverlay.dragMoved = true;
                FloatingLogOverlay.posX = FloatingLogOverlay.dragStartX + dx;
                FloatingLogOverlay.posY = FloatingLogOverlay.dragStartY + dy;
                // The bubble wins when both exist, and only a root laid out with
                // WindowManager.LayoutParams is moved.
                View root = FloatingLogOverlay.bubbleView != null ? FloatingLogOverlay.bubbleView : FloatingLogOverlay.panelLayout;
                if (root != null && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                    lp.x = FloatingLogOverlay.posX;
                    lp.y = FloatingLogOverlay.posY;
                    // Any failure to relayout is ignored; posX and posY keep the new position
                    // anyway.
                    try {
                        FloatingLogOverlay.windowManager.updateViewLayout(root, lp);
                    } catch (Throwable ignored) {
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!FloatingLogOverlay.dragMoved) {
                    onTap.invoke();
                } else {
                    // The position is saved only after a real drag, so a plain tap writes no
                    // preferences.
                    FloatingLogOverlay.savePrefs();
                    if (onDragEnd != null) {
                        onDragEnd.invoke();
                    }
                }
                return true;
            // Other actions, such as a cancel, are consumed and do nothing: the window stays where
            // it is, and neither the tap nor the save runs.
            default:
                return true;
        }
    }
}
