package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.texts;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.FloatingLogOverlay.bubbleView;
import static unnamed.FloatingLogOverlay.dp;
import static unnamed.FloatingLogOverlay.logText;
import static unnamed.FloatingLogOverlay.panelLayout;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.chaquo.python.Python;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.FloatingLogOverlay;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        Python.getInstance().getModule("rf_core").callAttr("stop_rejoin", true);
        harness.stopClones();
        // The overlay's state is static: a fresh process starts without it.
        FloatingLogOverlay.hideAll();
        FloatingLogOverlay.statusJson = null;
        FloatingLogOverlay.packageMemoryMb = Map.of();
        FloatingLogOverlay.windowManager = null;
        FloatingLogOverlay.posX = 40;
        FloatingLogOverlay.posY = 120;
    }

    /** A run started on the status tab asks for the overlay permission, then its bubble and panel follow the run. */
    @Test
    public void runShowsScreensWithRamAndFollowsLog() throws Exception {
        harness.addClone("com.roblox.client", "C1");
        harness.addClone("com.roblox.clienu", "C2");
        AppHarness.write(new File(AppHarness.serverData, "users.json"), "[{\"id\":1,\"name\":\"one\",\"cookie\":\"C1\"},{\"id\":2,\"name\":\"two\",\"cookie\":\"C2\"}]");
        Python.getInstance().getModule("rf_core").callAttr("save_game", "12345", "normal", 60, 4, 0);
        StringBuilder old = new StringBuilder();
        for (int i = 1; i <= 85; i++) {
            old.append(String.format("00:00:00 old %03d\n", i));
        }
        AppHarness.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rejoin_log.txt"), old.toString());
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = harness.launchBehindGate();
        View root = a.getWindow().getDecorView();
        waitFor(() -> find(root, "เริ่ม") != null);
        click(root, "เริ่ม");
        waitFor(() -> {
            Intent asked = shadowOf(a).getNextStartedActivity();
            return asked != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction());
        });
        ShadowSettings.setCanDrawOverlays(true);
        waitFor(() -> bubbleView != null);
        assertEquals("LOG", bubbleView.getText().toString());

        waitFor(() -> "2/2".contentEquals(bubbleView.getText()));
        GradientDrawable dot = (GradientDrawable) bubbleView.getBackground();
        assertEquals(FloatingLogOverlay.colorGreen & 0xFFFFFF | 0xE6000000, dot.getColor().getDefaultColor());
        tapBubble();
        LinearLayout panel = panelLayout;
        assertEquals(List.of(panel), overlays());
        String shown = String.join("\n", texts(panel));
        assertTrue(shown, shown.matches("(?s).*ในเกม 2/2 · รีจอยรวม 0 · แรมทุกจอ [1-9]\\d* MB · .*คีย์ เหลือ 29 วัน\n"
                + "● จอ 1  ในเกม · แรม [1-9]\\d* MB · ห้อง .+\n● จอ 2  ในเกม · แรม [1-9]\\d* MB · ห้อง .+"));

        click(panel, "log");
        String log = logText.getText().toString();
        assertTrue(log, log.contains("เริ่มรีจอย 2 จอ") && log.contains("จอ 2 เปิดเกม") && log.contains("old 085"));
        assertFalse(log, log.contains("old 001"));
        ProcessHandle.of(harness.pid("com.roblox.client")).ifPresent(ProcessHandle::destroy);
        waitFor(() -> logText.getText().toString().contains("จอ 1 รีจอยครั้งที่ 1"));
    }

    /** Drag, resize, tab, minimise and close; place, size and tab come back after a restart; "▢" returns to a preset size. */
    @Test
    public void panelKeepsPlaceSizeAndTabAcrossRestart() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        View root = harness.launchBehindGate().getWindow().getDecorView();
        waitFor(() -> find(root, "เปิดหน้าต่างลอย (สถานะ + log)") != null);
        click(root, "เปิดหน้าต่างลอย (สถานะ + log)");
        LinearLayout panel = panelLayout;
        assertEquals(List.of(panel), overlays());
        View header = panel.getChildAt(0);
        touch(header, MotionEvent.ACTION_DOWN, 1, 1);
        touch(header, MotionEvent.ACTION_MOVE, 101, 51);
        touch(header, MotionEvent.ACTION_UP, 101, 51);
        View handle = find(panel, "◢");
        touch(handle, MotionEvent.ACTION_DOWN, 300, 300);
        touch(handle, MotionEvent.ACTION_MOVE, 240, 260);
        touch(handle, MotionEvent.ACTION_UP, 240, 260);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertEquals(List.of(140, 170, dp(340) - 60, dp(230) - 40), List.of(lp.x, lp.y, lp.width, lp.height));
        click(panel, "log");

        click(panel, "–");
        assertEquals(List.of(bubbleView), overlays());
        tapBubble();
        click(panelLayout, "✕");
        assertEquals(List.of(), overlays());
        assertFalse(FloatingLogOverlay.isShowing());

        // A restart: a new process starts from the saved values.
        FloatingLogOverlay.posX = 40;
        FloatingLogOverlay.posY = 120;
        FloatingLogOverlay.selectedTab = 0;
        View again = harness.launchBehindGate().getWindow().getDecorView();
        waitFor(() -> find(again, "เปิดหน้าต่างลอย (สถานะ + log)") != null);
        click(again, "เปิดหน้าต่างลอย (สถานะ + log)");
        panel = panelLayout;
        WindowManager.LayoutParams back = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertEquals(List.of(lp.x, lp.y, lp.width, lp.height), List.of(back.x, back.y, back.width, back.height));
        assertEquals(View.VISIBLE, FloatingLogOverlay.logScroll.getVisibility());
        assertEquals(View.GONE, FloatingLogOverlay.statusScroll.getVisibility());
        click(panel, "▢");
        back = (WindowManager.LayoutParams) panelLayout.getLayoutParams();
        assertEquals(List.of(dp(540), dp(380)), List.of(back.width, back.height));
    }

    private static void tapBubble() {
        touch(bubbleView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(bubbleView, MotionEvent.ACTION_UP, 5, 5);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<View> overlays() {
        List<View> out = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(FloatingLogOverlay.windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                out.add(view);
            }
        }
        return out;
    }
}
