/*
 * Tests the status tab. setUp writes one server user, PlayerOne with cookie C1; each test adds its
 * own clones and launches the activity. seq() asserts that a run of texts appears in the drawn
 * texts contiguously and in order, and prints both on failure. The tests cover the stopped-state
 * checklist and screen picker, redrawing on the polling cycle, and tab navigation kept across
 * recreation.
 */
package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.texts;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.CoreCall;

@RunWith(RobolectricTestRunner.class)
public class StatusTabTest {
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness();
        AppHarness.write(new File(AppHarness.serverData, "users.json"), "[{\"id\":11,\"name\":\"PlayerOne\",\"cookie\":\"C1\"}]");
    }

    @After
    public void tearDown() {
        h.stopClones();
    }

    private static void seq(List<String> texts, String... run) {
        // indexOfSubList needs the items adjacent and in order; the same texts spread across the
        // screen would not match.
        assertTrue(Arrays.toString(run) + " in " + texts, Collections.indexOfSubList(texts, Arrays.asList(run)) >= 0);
    }

    @Test
    public void stoppedCoreShowsChecklistAndPickerWhoseChoiceTheCoreStores() throws Exception {
        h.addClone("com.roblox.client1", "C1");
        // A null cookie leaves this clone logged out, so the checklist reports one of two logged
        // in and screen 2 starts unchosen.
        h.addClone("com.roblox.client2", null);
        MainActivity a = h.launchBehindGate();
        waitFor(() -> find(a.contentLayout, "ไม่เริ่ม") != null);
        List<String> t = texts(a.contentLayout);
        seq(t, "○ หยุดอยู่", "หยุดอยู่", "ยังไม่ได้ตั้งเกม");
        seq(t, "0. ใส่คีย์", "✓ แล้ว", "1. อนุญาต root ให้แอป", "✓ แล้ว");
        seq(t, "2. มี Roblox โคลนในเครื่อง", "เจอ 2 ตัว", "✓ แล้ว");
        seq(t, "3. ใส่คุกกี้ให้โคลน", "ล็อกอินแล้ว 1 จาก 2 ตัว", "✓ แล้ว");
        seq(t, "4. ตั้งเกมที่จะเข้า", "แตะเพื่อไปแท็บ เกม", "ทำ");
        seq(t, "จอที่จะเริ่ม", "จอ 1 · PlayerOne", "com.roblox.client1", "✓ เริ่ม",
                "จอ 2", "ยังไม่ได้ล็อกอิน · com.roblox.client2", "ไม่เริ่ม");
        seq(t, "จอ 1", "PlayerOne", "● ไม่ได้เปิด", "รีจอย 0");
        // Tapping screen 2's not-started marker makes the core store the choice.
        click(a.contentLayout, "ไม่เริ่ม");
        // Done once the core's screens document has no unchosen screen left.
        waitFor(() -> !CoreCall.call(a, "screens").contains("\"chosen\": false"));
        waitFor(() -> find(a.contentLayout, "ไม่เริ่ม") == null);
    }

    @Test
    public void changedDocumentRedrawsOnNextPollAndSupersededLoadDrawsNothing() throws Exception {
        MainActivity a = h.launchBehindGate();
        waitFor(() -> find(a.contentLayout, "ยังไม่ได้ตั้งเกม") != null);
        TextView head = find(a.contentLayout, "○ หยุดอยู่");
        // For 5 seconds of polling with nothing changed, the header keeps the same TextView
        // instance, so no redraw happened.
        long until = SystemClock.uptimeMillis() + 5000;
        waitFor(() -> SystemClock.uptimeMillis() > until);
        assertSame(head, find(a.contentLayout, "○ หยุดอยู่"));
        // Changing the saved game changes the document, and the next poll redraws with the new
        // game.
        CoreCall.call(a, "save_game", "4242");
        waitFor(() -> find(a.contentLayout, "เกม: 4242 · ห้องปกติ") != null);
        // Tab 0's load and the running poll are both superseded by the IDs tab.
        a.selectTab(0);
        a.selectTab(2);
        waitFor(() -> find(a.contentLayout, "ค้นหาใหม่") != null);
        CoreCall.call(a, "save_game", "5151");
        // Lets the main looper run 3 seconds of posted work; anything superseded by the IDs tab
        // must not have drawn the status tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(find(a.contentLayout, "○ หยุดอยู่"));
        assertNull(find(a.contentLayout, "จอที่จะเริ่ม"));
    }

    @Test
    public void railAndChecklistRowsSwitchTabsAndTheTabSurvivesRecreation() throws Exception {
        AppHarness.writeKeyRecord(RuntimeEnvironment.getApplication());
        MainActivity.keyVerified = true;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        waitFor(() -> find(a.contentLayout, "4. ตั้งเกมที่จะเข้า") != null);
        // The root row leaves the tab at 0, while the other checklist rows switch tabs.
        click(a.contentLayout, "1. อนุญาต root ให้แอป");
        assertEquals(0, a.selectedTab);
        click(a.contentLayout, "4. ตั้งเกมที่จะเข้า");
        assertEquals(1, a.selectedTab);
        click(a.navLayout, "สถานะ");
        waitFor(() -> find(a.contentLayout, "3. ใส่คุกกี้ให้โคลน") != null);
        click(a.contentLayout, "3. ใส่คุกกี้ให้โคลน");
        assertEquals(2, a.selectedTab);
        click(a.navLayout, "สถานะ");
        waitFor(() -> find(a.contentLayout, "0. ใส่คีย์") != null);
        // The key row opens the settings tab on category 6.
        click(a.contentLayout, "0. ใส่คีย์");
        assertEquals(3, a.selectedTab);
        assertEquals(6, a.settingsCategory);
        click(a.navLayout, "เกม");
        // Recreation keeps the selected tab, the settings category and the matching title.
        MainActivity b = c.recreate().get();
        assertEquals(1, b.selectedTab);
        assertEquals(6, b.settingsCategory);
        assertEquals("เกม", b.titleView.getText().toString());
    }
}
