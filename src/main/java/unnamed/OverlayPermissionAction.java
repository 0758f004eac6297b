/*
 * Two runnables. Code 3 ends the key gate's reveal: the key counts as verified, the main screen
 * takes over on the saved tab, the automatic update check is queued, and a temporary layer over
 * the main screen flies the gate's logo onto the rail logo (SetupStepRunnable state 2, ended by
 * FontLoadTask code 1). Code 4 runs on its own thread when the overlay should open but may not:
 * it opens the system page that grants the overlay permission, waits for the grant, then opens
 * the floating overlay as a bubble.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;
import com.garlatix.v2.R;

public final class OverlayPermissionAction implements Runnable {
    private final MainActivity activity;
    private final byte code;

    public OverlayPermissionAction(MainActivity activity, byte code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        if (code == 3) {
            MainActivity.keyVerified = true;
            a.setContentView(a.rootLayout);
            a.selectTab(a.selectedTab);
            a.checkForUpdate(false);
            FrameLayout content = a.findViewById(android.R.id.content);
            FrameLayout layer = new FrameLayout(a);
            View cover = new View(a);
            cover.setBackground(new BackgroundDrawable());
            layer.addView(cover, new FrameLayout.LayoutParams(-1, -1));
            ImageView logo = new ImageView(a);
            logo.setImageResource(R.drawable.rf_logo);
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layer.addView(logo, new FrameLayout.LayoutParams(a.dp(96), a.dp(96), Gravity.CENTER));
            TextView brand = a.createTextView("RF REJOIN", 24, Themes.textPrimary(), true);
            FrameLayout.LayoutParams brandParams = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
            brandParams.topMargin = a.dp(80);
            layer.addView(brand, brandParams);
            SetupStepRunnable flight = new SetupStepRunnable(a, layer, content, cover, cover, logo, brand, null);
            // The flight measures both logos, so it starts after the first layout of the new screen.
            layer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    flight.run();
                }
            });
            a.addContentView(layer, new ViewGroup.LayoutParams(-1, -1));
            return;
        }
        a.runOnUiThread(() -> a.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + a.getPackageName()))));
        // Waits up to two minutes for the user to grant it.
        for (int i = 0; i < 240 && !Settings.canDrawOverlays(a); i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (Settings.canDrawOverlays(a)) {
            a.runOnUiThread(() -> {
                if (!FloatingLogOverlay.isShowing()) {
                    FloatingLogOverlay.start(a, true);
                }
            });
        }
    }
}
