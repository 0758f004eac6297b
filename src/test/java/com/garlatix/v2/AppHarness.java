/*
 * Test helper: a phone folder for the device stand-in, the server stand-in on 127.0.0.1, the
 * system properties that point the Chaquopy and libsu stand-ins at them, and small view-tree helpers.
 */
package com.garlatix.v2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.chaquo.python.Python;
import com.chaquo.python.android.AndroidPlatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class AppHarness {
    public static File serverData;
    private static Process server;
    public File phone;

    /** Starts the server stand-in once per JVM and makes a fresh phone with a readable device code. */
    public AppHarness() throws Exception {
        if (server == null) {
            serverData = Files.createTempDirectory("rf-server").toFile();
            server = new ProcessBuilder("python3", "stubs/servers/server.py", "--data", serverData.getPath(), "--port", "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String line = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
            System.setProperty("rf.server", "http://127.0.0.1:" + line.split(" ")[1]);
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
        phone = Files.createTempDirectory("rf-phone").toFile();
        write(new File(phone, "secure/android_id"), "a1b2c3d4e5f60718");
        System.setProperty("rf.phone", phone.getPath());
        System.setProperty("rf.time.scale", "0.01");
        MainActivity.keyVerified = false;
        // Each Robolectric test has its own files folder: the core's HOME follows it.
        Python.start(new AndroidPlatform(RuntimeEnvironment.getApplication()));
    }

    /** Starts the app as if a key had been accepted earlier: the test writes the record itself. */
    public MainActivity launchBehindGate() throws Exception {
        writeKeyRecord(RuntimeEnvironment.getApplication());
        MainActivity.keyVerified = true;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The pid of a clone's app that the phone stand-in started. */
    public long pid(String pkg) throws Exception {
        return Long.parseLong(new String(Files.readAllBytes(new File(phone, "run/" + pkg + ".pid").toPath())).trim());
    }

    /** Ends the processes that the phone stand-in started for the clones. */
    public void stopClones() {
        File[] pids = new File(phone, "run").listFiles((dir, name) -> name.endsWith(".pid"));
        for (File pid : pids == null ? new File[0] : pids) {
            try {
                ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim())).ifPresent(ProcessHandle::destroy);
            } catch (Exception ignored) {
                // already gone
            }
        }
    }

    /** Posts JSON to the server stand-in (its own calls, such as /test/disconnect). */
    public static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("rf.server") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) {
            throw new AssertionError(path + " answered " + c.getResponseCode());
        }
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Installs a Roblox clone in the phone, logged in when cookie is not null. */
    public void addClone(String pkg, String cookie) throws Exception {
        write(new File(phone, "packages/" + pkg), "Roblox");
        if (cookie != null) {
            write(new File(phone, "data/data/" + pkg + "/shared_prefs/roblox_cookie"), cookie);
        }
    }

    /** The licence stand-in never accepts a key, so a test behind the gate writes the record itself. */
    public static void writeKeyRecord(Context context) throws Exception {
        write(new File(context.getFilesDir(), "key.json"), "{\"key\":\"TEST-KEY\",\"left\":\"เหลือ 29 วัน\"}");
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    public static TextView find(View root, String text) {
        List<TextView> hits = new ArrayList<>();
        collect(root, new ArrayList<>(), hits);
        for (TextView view : hits) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the view showing text, or the nearest ancestor that takes taps (a card row, say). */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void collect(View view, List<String> out, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.add(text.length() == 0 && text.getHint() != null ? text.getHint().toString() : text.getText().toString());
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, views);
            }
        }
    }
}
