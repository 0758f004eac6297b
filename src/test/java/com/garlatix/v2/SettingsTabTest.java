package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
    static final String[] CATS = {"หน้าต่าง", "รีจอย", "ค่าเวลา", "ตัวช่วยอัตโนมัติ", "ประหยัดทรัพยากร", "ธีม", "เครื่องมือ"};
    AppHarness harness;
    MainActivity a;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        DefaultHolder.defaultProvider = Themes.THEMES.get(0);
        AppHarness.writeKeyRecord(RuntimeEnvironment.getApplication());
        MainActivity.keyVerified = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        waitFor(() -> a.pendingFlag != null);
        click(a.navLayout, "ตั้งค่า");
    }

    /** The value views of the rows of the shown category, in order. */
    static List<TextView> values(MainActivity a) {
        List<TextView> out = new ArrayList<>();
        if (a.contentLayout.getChildCount() == 0) {
            return out;
        }
        ViewGroup section = (ViewGroup) ((ViewGroup) a.contentLayout.getChildAt(0)).getChildAt(1);
        for (int c = 0; c < section.getChildCount(); c++) {
            View card = section.getChildAt(c);
            for (int r = 0; card instanceof ViewGroup && r < ((ViewGroup) card).getChildCount(); r++) {
                View cell = ((ViewGroup) card).getChildAt(r);
                if (cell.hasOnClickListeners() && ((ViewGroup) cell).getChildCount() == 2) {
                    out.add((TextView) ((ViewGroup) cell).getChildAt(1));
                }
            }
        }
        return out;
    }

    static String value(MainActivity a, int i) {
        List<TextView> v = values(a);
        return i < v.size() ? v.get(i).getText().toString() : "";
    }

    static List<String> shown(MainActivity a) {
        List<String> out = new ArrayList<>();
        values(a).forEach(v -> out.add(v.getText().toString()));
        return out;
    }

    void category(String name) throws Exception {
        waitFor(() -> find(a.contentLayout, name) != null);
        click(a.contentLayout, name);
        waitFor(() -> values(a).size() > 0 && find(a.contentLayout, name).getCurrentTextColor() == Themes.accent());
    }

    static void typeAndOk(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        edit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static EditText edit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void everyCategoryDrawsAndEveryRowChangeIsSavedAndShownAfterReload() throws Exception {
        for (String cat : CATS) {
            category(cat);
            if (cat.equals("เครื่องมือ")) {
                waitFor(() -> find(a.contentLayout, "คีย์ใช้งาน") != null);
            }
            List<String> expected = shown(a);
            for (int i = 0; i < expected.size(); i++) {
                String before = expected.get(i);
                boolean toggle = before.equals("เปิด") || before.equals("ปิด");
                if (!toggle && !before.endsWith(" ▾")) {
                    continue;
                }
                ((View) values(a).get(i).getParent()).performClick();
                if (!toggle) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    ListView list = ((AlertDialog) dialog).getListView();
                    if (list == null) {
                        typeAndOk("45");
                    } else {
                        int pick = list.getCount() - 1;
                        if ((list.getItemAtPosition(pick) + " ▾").equals(before)) {
                            pick--;
                        }
                        list.performItemClick(null, pick, pick);
                    }
                }
                int row = i;
                waitFor(() -> !value(a, row).isEmpty() && !value(a, row).equals(before));
                expected.set(i, value(a, i));
            }
            category(cat);
            if (cat.equals("เครื่องมือ")) {
                waitFor(() -> find(a.contentLayout, "คีย์ใช้งาน") != null);
            }
            assertEquals(cat, expected, shown(a));
        }
        assertFalse(unnamed.FloatingLogOverlay.isAutoStart(a));
        String core = new String(Files.readAllBytes(new File(a.getFilesDir(), "settings.json").toPath()));
        assertTrue(core, core.contains("\"layout_grid\": false") && core.contains("\"fps_cap\": 45")
                && core.contains("\"stuck\": 300") && core.contains("\"layout_mode\": \"cascade\""));
    }

    @Test
    public void actionsRestoreTimingsClearCountsAndBlankFpsIsOff() throws Exception {
        category("ค่าเวลา");
        ((View) values(a).get(0).getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        waitFor(() -> value(a, 0).equals("600 วิ ▾"));
        click(a.contentLayout, "คืนค่าเวลาเริ่มต้น");
        waitFor(() -> "คืนค่าเวลาเริ่มต้นแล้ว".equals(ShadowToast.getTextOfLatestToast()) && value(a, 0).equals("60 วิ ▾"));

        AppHarness.write(new File(a.getFilesDir(), "state.json"), "{\"counts\": {\"com.roblox.a\": 7}}");
        category("รีจอย");
        click(a.contentLayout, "ล้างจำนวนรีจอย");
        waitFor(() -> "ล้างแล้ว".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "state.json").toPath())).contains("\"counts\": {}"));

        category("ประหยัดทรัพยากร");
        click(a.contentLayout, "ล็อก FPS");
        typeAndOk("30");
        waitFor(() -> value(a, 0).equals("30 ▾"));
        click(a.contentLayout, "ล็อก FPS");
        assertEquals("30", edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getText().toString());
        typeAndOk(" ");
        waitFor(() -> value(a, 0).equals("ปิด ▾"));
        category("ประหยัดทรัพยากร");
        assertEquals("ปิด ▾", value(a, 0));
    }

    @Test
    public void choosingAThemeRestylesAndSurvivesARestart() throws Exception {
        category("ธีม");
        click(a.contentLayout, "สว่าง");
        waitFor(() -> controller.get() != a);
        a = controller.get();
        assertEquals(Color.parseColor("#F5F4FA"), a.getWindow().getStatusBarColor());
        waitFor(() -> find(a.contentLayout, "✓ ใช้อยู่") != null && values(a).size() == 2);
        assertEquals("✓ ใช้อยู่", value(a, 1));

        DefaultHolder.defaultProvider = Themes.THEMES.get(0);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("สว่าง", DefaultHolder.defaultProvider.name);
        assertEquals(Color.parseColor("#F5F4FA"), restarted.getWindow().getStatusBarColor());
    }

    @Test
    public void keyDialogShowsTheLicenceRefusal() throws Exception {
        category("เครื่องมือ");
        waitFor(() -> find(a.contentLayout, "เปลี่ยน") != null);
        click(a.contentLayout, "เปลี่ยน");
        typeAndOk("ABCD-1234");
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "คีย์ไม่ถูกต้อง หรือหมดอายุแล้ว") != null);
    }

    @Test
    public void deleteAllDataEmptiesTheCoreSettings() throws Exception {
        category("หน้าต่าง");
        click(a.contentLayout, "จัดหน้าต่างอัตโนมัติ");
        waitFor(() -> value(a, 0).equals("ปิด"));
        category("เครื่องมือ");
        click(a.contentLayout, "ลบข้อมูลทั้งหมดของแอปนี้");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ลบข้อมูลแล้ว") != null);
        assertFalse(new File(a.getFilesDir(), "settings.json").exists());
        category("หน้าต่าง");
        assertEquals("เปิด", value(a, 0));
    }
}
