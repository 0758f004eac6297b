package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.texts;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CoreCall;

@RunWith(RobolectricTestRunner.class)
public class GameTabTest {
    static final String PKG = "com.roblox.client";
    private AppHarness harness;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        AppHarness.write(new File(AppHarness.serverData, "places.json"), "{\"4242\": \"Obby Land\"}");
        AppHarness.write(new File(AppHarness.serverData, "users.json"), "[{\"id\":7,\"name\":\"seven\",\"cookie\":\"COOKIE-1\"}]");
        harness.addClone(PKG, "COOKIE-1");
        a = harness.launchBehindGate();
        click(a.getWindow().getDecorView(), "เกม");
    }

    @After
    public void tearDown() {
        CoreCall.call(a, "stop_rejoin", true);
        harness.stopClones();
    }

    private EditText input(String hint) {
        return input(a.contentLayout, hint);
    }

    private static EditText input(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText hit = input(((ViewGroup) view).getChildAt(i), hint);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private void waitShown(String text) throws Exception {
        waitFor(() -> find(a.contentLayout, text) != null);
    }

    /** Types the game, picks the room, saves; returns the launch uri of the run started afterwards. */
    private String saveAndStart(String game, String room, String title) throws Exception {
        waitShown("บันทึก");
        input("Place ID, ลิงก์เกม หรือลิงก์ห้องส่วนตัว").setText(game);
        click(a.contentLayout, room);
        click(a.contentLayout, "บันทึก");
        waitShown(title);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("บันทึกแล้ว", msg.getText().toString());
        assertEquals(game, input("Place ID, ลิงก์เกม หรือลิงก์ห้องส่วนตัว").getText().toString());
        assertEquals("", CoreCall.call(a, "start_rejoin"));
        File uri = new File(harness.phone, "run/" + PKG + ".uri");
        waitFor(uri::exists);
        return new String(Files.readAllBytes(uri.toPath())).trim();
    }

    @Test
    public void sharedGameSavesRoomAndNumbersAndTheRunUsesThem() throws Exception {
        waitShown("ยังไม่ได้ตั้ง");
        input("60").setText("30");
        String uri = saveAndStart("4242", "ห้อง VIP ของตัวเอง", "Obby Land · VIP");
        assertTrue(uri, uri.startsWith("https://www.roblox.com/share?code="));  // the account's own private server
        List<String> t = texts(a.contentLayout);
        assertEquals("✓ เลือกอยู่", t.get(t.indexOf("เฉพาะเกมที่ VIP ฟรี") + 1));
        assertEquals(1, java.util.Collections.frequency(t, "✓ เลือกอยู่"));
        assertEquals("30", input("60").getText().toString());
    }

    @Test
    public void privateServerLinkWinsOverItsPlaceId() throws Exception {
        String link = "https://www.roblox.com/games/4242/obby?privateServerLinkCode=XYZ";
        assertEquals(link, saveAndStart(link, "ห้องคนน้อย", "Obby Land · ห้องส่วนตัว"));
    }

    @Test
    public void poolRefusesBlankThenAddsSetsRoomAndDeletes() throws Exception {
        waitShown("บันทึก");
        click(a.contentLayout, "แยกเกมต่อจอ");
        waitShown("ยังไม่มีเกมในคลัง เพิ่มด้านบนก่อน");
        click(a.contentLayout, "เพิ่มเข้าคลัง");
        assertEquals("ใส่ Place ID หรือลิงก์ก่อน", ShadowToast.getTextOfLatestToast());
        input("Place ID หรือลิงก์...").setText("4242");
        click(a.contentLayout, "เพิ่มเข้าคลัง");
        waitShown("เกม · ห้องปกติ · 4242");
        assertNotNull(find(a.contentLayout, "Obby Land"));
        click(a.contentLayout, "ตั้งค่า");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ห้องคนน้อย");
        waitShown("เกม · ห้องคนน้อย · 4242");
        assertEquals("ตั้งแบบห้องแล้ว", ShadowToast.getTextOfLatestToast());
        click(a.contentLayout, "ตั้งค่า");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ลบออกจากคลัง");
        waitShown("ยังไม่มีเกมในคลัง เพิ่มด้านบนก่อน");
        assertEquals("ลบออกจากคลังแล้ว", ShadowToast.getTextOfLatestToast());
        click(a.contentLayout, "ทุกจอเกมเดียวกัน");
        waitShown("บันทึก");
    }
}
