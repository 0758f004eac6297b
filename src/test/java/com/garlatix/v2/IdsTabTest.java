package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.texts;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Themes;

@RunWith(RobolectricTestRunner.class)
public class IdsTabTest {
    private static final String A = "com.roblox.client", B = "com.roblox.clienu", C = "com.roblox.clienv";
    private AppHarness h;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness();
        AppHarness.write(new File(AppHarness.serverData, "users.json"), "[{\"id\":101,\"name\":\"alice\",\"cookie\":\"COOKIE-A\"},"
                + "{\"id\":202,\"name\":\"bob\",\"cookie\":\"COOKIE-B\"},{\"id\":303,\"name\":\"carol\",\"cookie\":\"COOKIE-C\"}]");
        File png = new File(AppHarness.serverData, "avatars/101.png");
        png.getParentFile().mkdirs();
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
    }

    private void openTab() throws Exception {
        a = h.launchBehindGate();
        click(a.navLayout, "ไอดี");
        shows("ค้นหาใหม่");
    }

    private void shows(String text) throws Exception {
        waitFor(() -> find(a.contentLayout, text) != null);
    }

    private String cookie(String pkg) throws Exception {
        File f = new File(h.phone, "data/data/" + pkg + "/shared_prefs/roblox_cookie");
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : null;
    }

    private static View dialog(String text) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private void putCookie(String row, String value) throws Exception {
        click(a.contentLayout, row);
        click(dialog("ใส่ไอดี (คุกกี้)"), "ใส่ไอดี (คุกกี้)");
        editText(dialog("ตรวจสอบ")).setText(value);
        ok();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rowsShowEachCloneWithNameStatusAndAvatarAndRescanFindsNewClones() throws Exception {
        h.addClone(A, "COOKIE-A");
        h.addClone(B, null);
        openTab();
        assertTrue(texts(a.contentLayout).containsAll(java.util.List.of("โคลน 2 ตัว · ล็อกอินแล้ว 1 ตัว",
                "จอ 1 · alice", A, "ล็อกอินอยู่", "จอ 2", B, "ยังไม่ได้ล็อกอิน")));
        assertEquals(Themes.success(), find(a.contentLayout, "ล็อกอินอยู่").getCurrentTextColor());
        ViewGroup row = (ViewGroup) find(a.contentLayout, "จอ 1 · alice").getParent().getParent();
        ImageView pic = (ImageView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
        waitFor(() -> pic.getVisibility() == View.VISIBLE && pic.getDrawable() != null);

        h.addClone(C, null);
        click(a.contentLayout, "ค้นหาใหม่");
        shows("จอ 3");
    }

    @Test
    public void putCookieShowsRefusalOrLogsTheScreenInAfterConfirmation() throws Exception {
        h.addClone(A, "COOKIE-A");
        h.addClone(B, null);
        openTab();
        putCookie("จอ 2", "BAD");
        dialog("คุกกี้ใช้ไม่ได้ หรือหมดอายุแล้ว");
        assertEquals(null, cookie(B));

        putCookie("จอ 2", "COOKIE-B");
        dialog("ยืนยันเปลี่ยนไอดี จอ 2");
        ok();
        shows("จอ 2 · bob");
        shows("โคลน 2 ตัว · ล็อกอินแล้ว 2 ตัว");
        assertEquals("COOKIE-B", cookie(B));
    }

    @Test
    public void severalCookiesFromChosenScreenThenLogoutOneAndAll() throws Exception {
        h.addClone(A, "COOKIE-A");
        h.addClone(B, null);
        h.addClone(C, null);
        openTab();
        click(a.contentLayout, "วางคุกกี้หลายอัน");
        dialog("เริ่มที่จอ 2  (ว่าง)");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        View page = a.findViewById(android.R.id.content);
        editText(page).setText("COOKIE-B\nBAD\nCOOKIE-C");
        click(page, "ใส่คุกกี้");
        dialog("ใส่ไอดีแล้ว 2 จอ · ใช้ไม่ได้ 1 อัน");
        shows("จอ 3 · carol");
        assertTrue(texts(a.contentLayout).contains("จอ 2 · bob"));
        assertEquals("COOKIE-C", cookie(C));

        click(a.contentLayout, "จอ 1 · alice");
        click(dialog("ออกจากระบบจอนี้"), "ออกจากระบบจอนี้");
        shows("โคลน 3 ตัว · ล็อกอินแล้ว 2 ตัว");
        assertEquals(null, cookie(A));

        click(a.contentLayout, "ออกจากระบบทุกจอ");
        dialog("ออกจากระบบทุกจอ?");
        ok();
        shows("โคลน 3 ตัว · ล็อกอินแล้ว 0 ตัว");
        assertEquals(null, cookie(B));
        assertEquals(null, cookie(C));
    }

    @Test
    public void noCloneSaysSo() throws Exception {
        openTab();
        assertTrue(texts(a.contentLayout).contains("ไม่เจอโคลน Roblox ในเครื่องนี้"));
        assertFalse(texts(a.contentLayout).contains("วางคุกกี้หลายอัน"));
    }
}
