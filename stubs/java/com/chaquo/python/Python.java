/*
 * Stand-in for Chaquopy's com.chaquo.python.Python: runs src/main/python in one long-lived
 * python3 child (driver stubs/python/chaquopy_host.py), started on the first call. Requests and
 * replies cross as JSON lines; calls are serialized. Child env: HOME = the platform context's
 * files folder, PATH = <repo>/stubs/device first, PYTHONPATH = <repo>/src/main/python, and
 * RF_PHONE, ANDROID_DATA (= RF_PHONE/data), RF_SERVER, RF_TIME_SCALE from the system properties
 * rf.phone, rf.server, rf.time.scale when set. <repo> = system property rf.home, else the cwd.
 * start() with another files folder than the running child's HOME restarts the child.
 */
package com.chaquo.python;

import com.chaquo.python.android.AndroidPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one Python child per files folder: start only records the folder, ensureChild launches
 * python3 on the first call, and a lost or broken exchange kills the child so the next call starts
 * a new one.
 */
public class Python {
    private static Python instance;

    private final String home;
    private Process process;
    private Writer toChild;
    private BufferedReader fromChild;

    private Python(String home) {
        this.home = home;
    }

    public static synchronized void start(AndroidPlatform platform) {
        String home = platform.context.getFilesDir().getAbsolutePath();
        if (instance != null && instance.home.equals(home)) {
            return;
        }
        if (instance != null) {
            instance.stopChild();
        }
        instance = new Python(home);
    }

    public static synchronized boolean isStarted() {
        return instance != null;
    }

    public static synchronized Python getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Python is not started");
        }
        return instance;
    }

    /**
     * No import happens here, unlike Chaquopy, which imports the module and throws PyException if
     * it is missing; in this stub a bad name fails only at the first callAttr.
     */
    public PyObject getModule(String name) {
        return new PyObject(name, "<module '" + name + "'>");
    }

    static synchronized String call(String module, String fn, Object[] args) {
        Python py = getInstance();
        try {
            JSONArray list = new JSONArray();
            for (Object arg : args) {
                list.put(arg == null ? JSONObject.NULL : arg);
            }
            String request = new JSONObject().put("module", module).put("fn", fn).put("args", list).toString();
            py.ensureChild();
            py.toChild.write(request + "\n");
            py.toChild.flush();
            String line = py.fromChild.readLine();
            if (line == null) {
                py.stopChild();
                throw new PyException("RuntimeError: the Python process ended");
            }
            JSONObject reply = new JSONObject(line);
            if (reply.getBoolean("ok")) {
                return reply.isNull("result") ? null : reply.getString("result");
            }
            throw new PyException(reply.getString("error"));
        } catch (PyException e) {
            throw e;
        } catch (Exception e) {
            py.stopChild();
            throw new PyException(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private void ensureChild() throws IOException {
        if (process != null && process.isAlive()) {
            return;
        }
        String repo = System.getProperty("rf.home", System.getProperty("user.dir"));
        ProcessBuilder pb = new ProcessBuilder("python3", new File(repo, "stubs/python/chaquopy_host.py").getPath());
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Map<String, String> env = pb.environment();
        env.put("HOME", home);
        env.put("PATH", new File(repo, "stubs/device").getPath() + File.pathSeparator + env.getOrDefault("PATH", "/usr/bin:/bin"));
        env.put("PYTHONPATH", new File(repo, "src/main/python").getPath());
        env.put("PYTHONUTF8", "1");
        String phone = System.getProperty("rf.phone");
        if (phone != null) {
            env.put("RF_PHONE", phone);
            env.put("ANDROID_DATA", new File(phone, "data").getPath());
        }
        String server = System.getProperty("rf.server");
        if (server != null) {
            env.put("RF_SERVER", server);
        }
        String scale = System.getProperty("rf.time.scale");
        if (scale != null) {
            env.put("RF_TIME_SCALE", scale);
        }
        new File(home).mkdirs();
        process = pb.start();
        toChild = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        fromChild = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    private void stopChild() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
