/*
 * Tests update checks against the harness server. update.json in the server data supplies the
 * offered version, and app.apk supplies the download. setUp saves the rf.server property, and
 * tearDown restores it and deletes update.json, because the unreachable test points rf.server
 * elsewhere. openTools() and checkNow() tap the tools category's check button and return the
 * message of the dialog that replaces the progress dialog.
 */
package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    AppHarness harness;
    String server;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        server = System.getProperty("rf.server");
    }

    @After
    public void tearDown() {
        System.setProperty("rf.server", server);
        new File(AppHarness.serverData, "update.json").delete();
    }

    /** Settings tab, tools category, until its version row shows. */
    static void openTools(MainActivity a) throws Exception {
        click(a.navLayout, "ตั้งค่า");
        waitFor(() -> find(a.contentLayout, "เครื่องมือ") != null);
        click(a.contentLayout, "เครื่องมือ");
        waitFor(() -> find(a.contentLayout, "เช็ค") != null);
    }

    /** Taps the version row's "เช็ค" and returns the message of the dialog that follows the progress dialog. */
    static String checkNow(MainActivity a) throws Exception {
        click(a.contentLayout, "เช็ค");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("กำลังเช็คอัปเดต...", message(progress));
        // Done once a different dialog is the latest and the progress dialog has closed.
        waitFor(() -> ShadowDialog.getLatestDialog() != progress && !progress.isShowing());
        return message(ShadowDialog.getLatestDialog());
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void manualCheckOffersNewerVersionAndInstallsIt() throws Exception {
        // Version code 21 is above the installed build, so an update is offered.
        AppHarness.write(new File(AppHarness.serverData, "update.json"), "{\"version_code\": 21, \"version_name\": \"2.1\"}");
        AppHarness.write(new File(AppHarness.serverData, "app.apk"), "APK 2.1");
        MainActivity a = harness.launchBehindGate();
        openTools(a);
        assertEquals("เวอร์ชัน 2.1 พร้อมให้อัปเดต", checkNow(a));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("กำลังติดตั้ง แอปจะปิดแล้วเปิดกลับเองในไม่กี่วินาที"));
        // The harness records the install at phone/installed/update.apk with the downloaded bytes
        // unchanged.
        assertEquals("APK 2.1", new String(Files.readAllBytes(new File(harness.phone, "installed/update.apk").toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionIsUpToDateOnlyWhenAsked() throws Exception {
        // Version code 20 matches the installed build.
        AppHarness.write(new File(AppHarness.serverData, "update.json"), "{\"version_code\": 20, \"version_name\": \"2.0\"}");
        MainActivity a = harness.launchBehindGate();
        // The automatic check gets the same answer but shows no dialog.
        a.checkForUpdate(false);
        openTools(a);
        assertEquals("เป็นเวอร์ชันล่าสุดแล้ว", checkNow(a));
        // The automatic check, queued first, said nothing: only the manual check's two dialogs showed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unreachableServerGivesFriendlyErrorOnManualCheck() throws Exception {
        // Binds a free port and closes it at once, so nothing listens there and the connection
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("rf.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        MainActivity a = harness.launchBehindGate();
        openTools(a);
        String text = checkNow(a);
        // The full message is passed as the assertion message if it fails.
        assertTrue(text, text.startsWith("ผิดพลาด: ติดต่อเซิร์ฟเวอร์ไม่ได้"));
    }
}
