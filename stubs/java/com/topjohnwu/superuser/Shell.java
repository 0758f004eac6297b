/*
 * Stand-in for libsu's com.topjohnwu.superuser.Shell: commands run with sh on this machine, with
 * <repo>/stubs/device first on PATH and RF_PHONE / ANDROID_DATA (= RF_PHONE/data) from the system
 * property rf.phone when set (<repo> = system property rf.home, else the cwd). getShell hands a
 * new Shell to the callback on the main looper; isRoot() is whether `su -c true` succeeds there,
 * checked once per Shell.
 */
package com.topjohnwu.superuser;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Shell {
    private Boolean root;

    public interface GetShellCallback {
        void onShell(Shell shell);
    }

    public static void getShell(GetShellCallback callback) {
        Shell shell = new Shell();
        new Handler(Looper.getMainLooper()).post(() -> callback.onShell(shell));
    }

    public synchronized boolean isRoot() {
        if (root == null) {
            root = run("su -c true").isSuccess();
        }
        return root;
    }

    public static Job cmd(String... commands) {
        return new Job(String.join("\n", commands));
    }

    public static class Job {
        private final String script;

        Job(String script) {
            this.script = script;
        }

        public Result exec() {
            return run(script);
        }
    }

    public static class Result {
        private final List<String> out;
        private final int code;

        Result(List<String> out, int code) {
            this.out = out;
            this.code = code;
        }

        public List<String> getOut() {
            return out;
        }

        public int getCode() {
            return code;
        }

        public boolean isSuccess() {
            return code == 0;
        }
    }

    static Result run(String script) {
        List<String> out = new ArrayList<>();
        try {
            String repo = System.getProperty("rf.home", System.getProperty("user.dir"));
            ProcessBuilder pb = new ProcessBuilder("sh", "-c", script);
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            Map<String, String> env = pb.environment();
            env.put("PATH", new File(repo, "stubs/device").getPath() + File.pathSeparator + env.getOrDefault("PATH", "/usr/bin:/bin"));
            String phone = System.getProperty("rf.phone");
            if (phone != null) {
                env.put("RF_PHONE", phone);
                env.put("ANDROID_DATA", new File(phone, "data").getPath());
            }
            Process p = pb.start();
            p.getOutputStream().close();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    out.add(line);
                }
            }
            return new Result(out, p.waitFor());
        } catch (Exception e) {
            return new Result(out, 1);
        }
    }
}
