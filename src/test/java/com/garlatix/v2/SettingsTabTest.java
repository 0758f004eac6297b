/*
 * Tests the settings tab of MainActivity. Each setUp builds a fresh AppHarness, resets the default
 * theme, writes a key record, marks the key verified, then opens the settings tab once the root
 * check has finished. values() walks the drawn tree to collect each row's value view. category()
 * switches category and waits until its rows are drawn and its label is accented. dialog(), edit()
 * and ok() drive the latest AlertDialog. Tests change rows, then reopen categories or restart the
 * activity to see what was saved.
 */
package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DefaultHolder;
import unnamed.Themes;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    MainActivity a;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        new AppHarness();
        // Static and shared across tests; the theme test changes it, so every test starts again
        // from theme 0.
        DefaultHolder.defaultProvider = Themes.THEMES.get(0);
        AppHarness.writeKeyRecord(RuntimeEnvironment.getApplication());
        // Static flag set before the activity is built, so the activity opens past the key gate.
        MainActivity.keyVerified = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // A non-null rootGranted marks the root check as finished; navigating before that could be
        // redrawn over.
        waitFor(() -> a.rootGranted != null);
        click(a.navLayout, "ตั้งค่า");
    }

    /** The value views of the shown category's rows, in order. */
    List<TextView> values() {
        List<TextView> out = new ArrayList<>();
        // The first child of contentLayout holds the category list and the rows section side by
        // side. If contentLayout has no children yet, the section falls back to contentLayout
        // itself, which is empty, so the result is an empty list.
        ViewGroup row = (ViewGroup) a.contentLayout.getChildAt(0);
        ViewGroup section = row == null ? a.contentLayout : (ViewGroup) row.getChildAt(1);
        for (int c = 0; c < section.getChildCount(); c++) {
            View card = section.getChildAt(c);
            // Only ViewGroup cards are scanned; the loop condition skips every other child.
            for (int r = 0; card instanceof ViewGroup && r < ((ViewGroup) card).getChildCount(); r++) {
                View cell = ((ViewGroup) card).getChildAt(r);
                // A row counts when it is clickable and has exactly two children; its second child
                // is the value, so labels and plain buttons are skipped.
                if (cell.hasOnClickListeners() && ((ViewGroup) cell).getChildCount() == 2) {
                    out.add((TextView) ((ViewGroup) cell).getChildAt(1));
                }
            }
        }
        return out;
    }

    List<String> shown() {
        return values().stream().map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    String value(int i) {
        // Returns an empty string when there are fewer than i+1 rows, so waits keep polling
        // instead of throwing.
        return shown().stream().skip(i).findFirst().orElse("");
    }

    void category(String name) throws Exception {
        waitFor(() -> find(a.contentLayout, name) != null);
        click(a.contentLayout, name);
        // Accent colour on the label marks the category as selected. For the tools category the
        // test also waits for the button that the key test taps.
        waitFor(() -> !values().isEmpty() && find(a.contentLayout, name).getCurrentTextColor() == Themes.accent()
                && (!name.equals("เครื่องมือ") || find(a.contentLayout, "เปลี่ยน") != null));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static EditText edit() {
        // The dialog's custom view holds the EditText as its first child.
        return (EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    /** Types text (unless null) into the latest dialog and taps OK. */
    static void ok(String text) {
        if (text != null) {
            edit().setText(text);
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void everyCategoryDrawsAndEveryRowChangeIsSavedAndShownAfterReload() throws Exception {
        // Each category is visited in turn, and every row in it is changed once.
        for (String cat : new String[]{"หน้าต่าง", "รีจอย", "ค่าเวลา", "ตัวช่วยอัตโนมัติ", "ประหยัดทรัพยากร", "ธีม", "เครื่องมือ"}) {
            category(cat);
            List<String> expected = shown();
            for (int i = 0; i < expected.size(); i++) {
                String before = expected.get(i);
                // Toggle rows show on or off; dropdown rows end with " ▾". Any other row, such as
                // an action, is skipped.
                boolean toggle = before.equals("เปิด") || before.equals("ปิด");
                if (!toggle && !before.endsWith(" ▾")) {
                    continue;
                }
                ((View) values().get(i).getParent()).performClick();
                ListView list = toggle ? null : dialog().getListView();
                // A dropdown row whose dialog has no list is a text-input dialog, so a value is
                // typed in.
                if (!toggle && list == null) {
                    ok("45");
                } else if (list != null) {
                    // Picks the last item, or the second-to-last when the last is already the
                    // shown value. For example, with 3 items whose last matches the current value,
                    // pick is 3 - 2 = 1.
                    int pick = list.getCount() - ((list.getItemAtPosition(list.getCount() - 1) + " ▾").equals(before) ? 2 : 1);
                    list.performItemClick(null, pick, pick);
                }
                // Copied into a local that is never reassigned, so the lambda can capture it.
                int row = i;
                // Waits until the row has redrawn with a changed, non-empty value.
                waitFor(() -> !value(row).isEmpty() && !value(row).equals(before));
                expected.set(i, value(i));
            }
            // Reopening redraws the rows from what the core saved, so the comparison proves each
            // change persisted.
            category(cat);
            assertEquals(cat, expected, shown());
        }
    }

    @Test
    public void actionsRestoreTimingsClearCountsAndBlankFpsIsOff() throws Exception {
        File state = new File(a.getFilesDir(), "state.json");
        // One stored rejoin count, which the clear action must remove.
        AppHarness.write(state, "{\"counts\": {\"com.roblox.a\": 7}}");
        AppHarness.write(new File(a.getFilesDir(), "settings.json"), "{\"timing\": {\"stuck\": 600}}");
        category("ค่าเวลา");
        // The stuck timing shows first in the timing category, read from settings.json.
        assertEquals("600 วิ ▾", value(0));
        click(a.contentLayout, "คืนค่าเวลาเริ่มต้น");
        // After the restore, the row shows the default of 60 seconds.
        waitFor(() -> "คืนค่าเวลาเริ่มต้นแล้ว".equals(ShadowToast.getTextOfLatestToast()) && value(0).equals("60 วิ ▾"));
        category("รีจอย");
        click(a.contentLayout, "ล้างจำนวนรีจอย");
        waitFor(() -> "ล้างแล้ว".equals(ShadowToast.getTextOfLatestToast()));
        // Matches the core's own JSON spacing for an emptied counts object.
        assertTrue(new String(Files.readAllBytes(state.toPath())).contains("\"counts\": {}"));

        category("ประหยัดทรัพยากร");
        click(a.contentLayout, "ล็อก FPS");
        ok("30");
        waitFor(() -> value(0).equals("30 ▾"));
        click(a.contentLayout, "ล็อก FPS");
        // Reopening the FPS lock prefills the dialog with the saved value.
        assertEquals("30", edit().getText().toString());
        // A blank entry turns the lock off instead of saving a number.
        ok(" ");
        waitFor(() -> value(0).equals("ปิด ▾"));
        category("ประหยัดทรัพยากร");
        assertEquals("ปิด ▾", value(0));
    }

    @Test
    public void choosingAThemeRestylesAndSurvivesARestart() throws Exception {
        category("ธีม");
        // Choosing a theme recreates the activity, so the controller then holds a new instance.
        click(a.contentLayout, "สว่าง");
        waitFor(() -> controller.get() != a);
        a = controller.get();
        // Theme 1's background colour is what the status bar must take.
        int light = Color.parseColor(Themes.THEMES.get(1).background);
        assertEquals(light, a.getWindow().getStatusBarColor());
        // The theme category has two rows, and the chosen theme's row is marked as in use.
        waitFor(() -> shown().size() == 2);
        assertEquals("✓ ใช้อยู่", value(1));

        // Resetting the default means the restarted activity can only get the light colour from
        // the saved choice.
        DefaultHolder.defaultProvider = Themes.THEMES.get(0);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(light, restarted.getWindow().getStatusBarColor());
    }

    @Test
    public void keyDialogShowsTheLicenceRefusal() throws Exception {
        category("เครื่องมือ");
        click(a.contentLayout, "เปลี่ยน");
        // This key is refused, and the refusal appears inside the key dialog instead of a new one.
        ok("ABCD-1234");
        waitFor(() -> find(dialog().getWindow().getDecorView(), "คีย์ไม่ถูกต้อง หรือหมดอายุแล้ว") != null);
    }

    @Test
    public void deleteAllDataEmptiesTheCoreSettings() throws Exception {
        // A non-default value, so a reset to defaults is visible afterwards.
        AppHarness.write(new File(a.getFilesDir(), "settings.json"), "{\"layout_grid\": false}");
        category("เครื่องมือ");
        click(a.contentLayout, "ลบข้อมูลทั้งหมดของแอปนี้");
        // Confirms without typing anything.
        ok(null);
        waitFor(() -> find(dialog().getWindow().getDecorView(), "ลบข้อมูลแล้ว") != null);
        assertFalse(new File(a.getFilesDir(), "settings.json").exists());
        category("หน้าต่าง");
        // With settings.json deleted, the window category's first row falls back to on.
        assertEquals("เปิด", value(0));
    }
}
