package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.texts;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DefaultHolder;
import unnamed.Themes;

@RunWith(RobolectricTestRunner.class)
public class KeyGateTest {
    AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        new File(AppHarness.serverData, "update.json").delete();
    }

    static MainActivity launch(String theme, Bundle saved) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ui", 0).edit().putString("theme", theme).commit();
        return (saved == null ? Robolectric.buildActivity(MainActivity.class).setup() : Robolectric.buildActivity(MainActivity.class).setup(saved)).get();
    }

    static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText hit = field(((ViewGroup) view).getChildAt(i));
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    @Test
    public void launchShowsGateInSavedThemeAndReadsStoredKey() throws Exception {
        MainActivity a = launch("สว่าง", null);
        assertEquals(Themes.THEMES.get(1), DefaultHolder.defaultProvider);
        assertEquals(Color.parseColor(Themes.THEMES.get(1).statusBarColor), a.getWindow().getStatusBarColor());
        View root = a.getWindow().getDecorView();
        assertEquals(Arrays.asList("R", "F", " ", "R", "E", "J", "O", "I", "N"), texts(root).subList(0, 9));
        assertTrue(texts(root).containsAll(Arrays.asList("ใส่คีย์ที่นี่", "แสดง")));
        waitFor(() -> find(root, "เข้าใช้งาน") != null && a.rootGranted != null);
        assertTrue(field(root).isEnabled() && find(root, "เข้าใช้งาน").isEnabled());
        assertEquals(Boolean.TRUE, a.rootGranted);
        assertEquals(View.GONE, a.warningView.getVisibility());
        // Show/hide flips the masking and its label.
        click(root, "แสดง");
        assertEquals(145, field(root).getInputType());
        click(root, "ซ่อน");
        assertEquals(129, field(root).getInputType());

        launch("no-such-theme", null);
        assertEquals(Themes.THEMES.get(0), DefaultHolder.defaultProvider);
    }

    @Test
    public void blankKeyIsRefusedAtOnceAndServerRefusalIsShown() throws Exception {
        View root = launch("", null).getWindow().getDecorView();
        waitFor(() -> find(root, "เข้าใช้งาน") != null);
        click(root, "เข้าใช้งาน");
        assertTrue(texts(root).contains("ยังไม่ได้ใส่คีย์"));
        assertTrue(find(root, "เข้าใช้งาน").isEnabled());

        field(root).setText("ABCD-1234");
        field(root).onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView button = find(root, "กำลังตรวจคีย์...");
        assertFalse(button.isEnabled());
        waitFor(() -> button.isEnabled());
        assertEquals("เข้าใช้งาน", button.getText().toString());
        assertTrue(texts(root).contains("คีย์ไม่ถูกต้อง หรือหมดอายุแล้ว"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "key.json").exists());
    }

    @Test
    public void withoutRootTheDeviceCodeFailureGivesTheRootInstruction() throws Exception {
        AppHarness.write(new File(harness.phone, "no_root"), "");
        MainActivity a = launch("", null);
        View root = a.getWindow().getDecorView();
        waitFor(() -> find(root, "เข้าใช้งาน") != null);
        assertEquals(Boolean.FALSE, a.rootGranted);
        assertEquals(View.VISIBLE, a.warningView.getVisibility());
        field(root).setText("ABCD-1234");
        click(root, "เข้าใช้งาน");
        waitFor(() -> find(root, "เข้าใช้งาน") != null);
        assertTrue(texts(root).contains("ยังไม่ได้ root: เปิดเมนู ROOT PERMISSION ให้ RF REJOIN แล้วปิดแอปเปิดใหม่"));
    }

    @Test
    public void storedKeySkipsGateToSavedTabThenAutoCheckOffersNewer() throws Exception {
        AppHarness.writeKeyRecord(RuntimeEnvironment.getApplication());
        AppHarness.write(new File(AppHarness.serverData, "update.json"), "{\"version_code\": 21, \"version_name\": \"2.1\"}");
        Bundle saved = new Bundle();
        saved.putInt("tab", 3);
        MainActivity a = launch("", saved);
        waitFor(() -> MainActivity.keyVerified && find(a.contentLayout, "เครื่องมือ") != null);
        assertEquals("ตั้งค่า", a.titleView.getText().toString());
        assertTrue(a.rootLayout.isAttachedToWindow());
        // The gate's logo flies onto the rail logo, then its layer goes.
        waitFor(() -> ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("เวอร์ชัน 2.1 พร้อมให้อัปเดต", UpdateCheckTest.message(ShadowDialog.getLatestDialog()));
    }
}
