/*
 * Drives a full rejoin run through MainActivity under Robolectric. AppHarness supplies two clone
 * packages, and users.json gives the server two users whose cookies match those clones. setUp
 * saves game 606 and a confirm gap through CoreCall, then waits for the stopped screen. Each test
 * starts through startBothInGame, which also checks the KeepService that the start launches.
 * Assertions read the visible texts of contentLayout. tearDown stops the run and the clones, so no
 * processes carry over into the next test.
 */
package com.garlatix.v2;

import static com.garlatix.v2.AppHarness.click;
import static com.garlatix.v2.AppHarness.find;
import static com.garlatix.v2.AppHarness.texts;
import static com.garlatix.v2.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CoreCall;

@RunWith(RobolectricTestRunner.class)
public class RejoinRunTest {
    /**
     * A is logged in with cookie C1 (user 1) and shows as screen 1. B uses C2 (user 2) and shows
     * as screen 2, which is why disconnecting userId 2 logs against screen 2.
     */
    private static final String A = "com.roblox.client1", B = "com.roblox.client2";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records started and stopped services as queues. getNextStartedService and
     * getNextStoppedService consume them in order.
     */
    private final ShadowApplication shadowApp = shadowOf(app);
    private AppHarness h;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness();
        // Both cookies match the clones added below, so both screens count as logged in and both
        // enter the run.
        AppHarness.write(new File(AppHarness.serverData, "users.json"), "[{\"id\":1,\"name\":\"one\",\"cookie\":\"C1\"},{\"id\":2,\"name\":\"two\",\"cookie\":\"C2\"}]");
        // OverlayTest covers the overlay: it stays closed here.
        app.getSharedPreferences("floatlog", 0).edit().putBoolean("auto", false).commit();
        h.addClone(A, "C1");
        h.addClone(B, "C2");
        // The harness leaves a key.json in the files dir; the refusal test depends on this, since
        // it asserts that deleting that file succeeds.
        a = h.launchBehindGate();
        // Saved before the start button is awaited, so the first click already runs with game 606
        // and this confirm gap.
        CoreCall.call(a, "save_game", "606");
        CoreCall.call(a, "set_setting", "timing.confirm_gap", 100);
        waitFor(() -> find(a.contentLayout, "เริ่ม") != null);
    }

    @After
    public void tearDown() {
        // Stops any run a failed test left behind before the clones are stopped; the flag is
        // passed as the core call expects it.
        CoreCall.call(app, "stop_rejoin", true);
        h.stopClones();
    }

    private long inGame() {
        // Counts exact matches only, so each screen card showing the in-game marker adds one.
        return Collections.frequency(texts(a.contentLayout), "● ในเกม");
    }

    private String logText() {
        // Returns the first text holding the two-screen run header, which is the log block. It
        // returns an empty string until that block exists, so contains() checks simply keep
        // failing while waitFor polls.
        return texts(a.contentLayout).stream().filter(t -> t.contains("เริ่มรีจอย 2 จอ")).findFirst().orElse("");
    }

    /**
     * Starts the run and waits until both screens are in game. It then checks the service the
     * start launched: KeepService is sticky so Android restarts it, posts a foreground
     * notification, and refuses binding.
     */
    private void startBothInGame() throws Exception {
        click(a.contentLayout, "เริ่ม");
        waitFor(() -> inGame() == 2);
        assertNotNull(find(a.contentLayout, "กำลังรีจอย · ในเกม 2/2 จอ"));
        // Consumes the first queued start, which must be KeepService, so nothing else may start a
        // service before it.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(KeepService.class.getName(), started.getComponent().getClassName());
        KeepService service = Robolectric.buildService(KeepService.class, started).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNull(service.onBind(started));
    }

    private boolean alive(String pkg) {
        // A clone counts as running while the harness's pid file for its package exists.
        return new File(h.phone, "run/" + pkg + ".pid").exists();
    }

    @Test
    public void runRejoinsADisconnectedScreenRelaunchesAKilledOneAndStopClosesTheGames() throws Exception {
        startBothInGame();
        // Recorded so that, after the drop, the test can prove B's process was never restarted.
        long pidB = h.pid(B);
        // Disconnects user 2 through the harness server, which is screen 2, package B.
        AppHarness.post("/test/disconnect", "{\"userId\":2}");
        waitFor(() -> texts(a.contentLayout).contains("● หลุดจากเกม"));
        assertEquals(pidB, h.pid(B)); // Roblox dropped it, its app stayed open
        waitFor(() -> logText().contains("จอ 2 รีจอยครั้งที่ 1") && inGame() == 2);
        // Kills A's process outright, so screen 1 takes the relaunch path instead of the drop
        // path.
        ProcessHandle.of(h.pid(A)).ifPresent(ProcessHandle::destroy);
        waitFor(() -> logText().contains("จอ 1 รีจอยครั้งที่ 1") && inGame() == 2);
        // Each screen's RAM is measured on the clone's process; the card estimates how many screens fit.
        assertEquals(2, texts(a.contentLayout).stream().filter(t -> t.matches("รีจอย 1 · ห้อง ห้องปกติ · แรม [1-9]\\d* MB")).count());
        assertTrue(texts(a.contentLayout).stream().anyMatch(t -> t.startsWith("แรมต่อจอ ~")));
        // Newest first: each rejoin comes above the drop that caused it.
        assertTrue(logText().indexOf("จอ 1 รีจอยครั้งที่ 1") < logText().indexOf("จอ 1 แอปปิดอยู่ (ยืนยัน 2/2)"));
        // A drop needs more confirmations (4/4) than a closed app (2/2) before the rejoin is
        // logged.
        assertTrue(logText().indexOf("จอ 2 รีจอยครั้งที่ 1") < logText().indexOf("จอ 2 หลุดจากเกม (ยืนยัน 4/4)"));
        // The same log is also written to rejoin_log.txt in the app's files dir.
        assertTrue(Files.readString(new File(app.getFilesDir(), "rejoin_log.txt").toPath()).contains("จอ 1 รีจอยครั้งที่ 1"));
        click(a.contentLayout, "หยุด");
        waitFor(() -> find(a.contentLayout, "เริ่ม") != null);
        // Stopping the run must also stop KeepService.
        assertEquals(KeepService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // This stop closes the games too, so neither clone's pid file may remain.
        assertFalse(alive(A) || alive(B));
    }

    @Test
    public void killedAppResumesItsRunWhenKeepServiceComesBack() throws Exception {
        startBothInGame();
        // Android kills the app's process: the core dies with it, the games stay open; the service comes back after.
        ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("chaquopy_host"))
                .forEach(p -> { p.destroyForcibly(); p.onExit().join(); });
        // A null intent with a fresh start id is how Android redelivers a sticky service after its
        // process is killed.
        Robolectric.buildService(KeepService.class, null).create().get().onStartCommand(null, 0, 2);
        // The resume counts as the first of three allowed in 30 minutes, and both screens must end
        // up in game again.
        waitFor(() -> logText().contains("แอปโดนปิด เปิดรีจอยต่อ (ครั้งที่ 1/3 ใน 30 นาที)") && inGame() == 2);
    }

    @Test
    public void stopWithoutClosingLeavesTheGamesOpen() throws Exception {
        startBothInGame();
        click(a.contentLayout, "หยุด (ไม่ปิดเกม)");
        waitFor(() -> find(a.contentLayout, "เริ่ม") != null);
        // Even this stop ends KeepService.
        assertEquals(KeepService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // Both games stay running, so each card shows the open marker instead of the in-game one.
        assertEquals(2, Collections.frequency(texts(a.contentLayout), "● เปิดอยู่"));
    }

    @Test
    public void startWithoutKeyRecordShowsTheRefusalAndStartsNothing() throws Exception {
        // Must return true, which proves the harness had written the key record.
        assertTrue(new File(app.getFilesDir(), "key.json").delete());
        click(a.contentLayout, "เริ่ม");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("ต้องใส่คีย์ก่อนถึงจะเริ่มรีจอยได้", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The refusal happens before anything starts: the service queue stays empty and neither
        // clone is launched.
        assertNull(shadowApp.getNextStartedService());
        assertFalse(alive(A) || alive(B));
    }
}
