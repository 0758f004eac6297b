/*
 * Shows rejoin status and a log tail in a floating system overlay, as either a small round bubble
 * or a larger panel with a status tab and a log tab. All state is static. start stores the
 * application context and window manager, restores position, size mode and tab from the "floatlog"
 * preferences, adds one window and posts refreshTask on the main-thread handler. showBubble and
 * showPanel swap one window for the other, and isShowing is true while either view reference is
 * set. Rendering reads statusJson through parseStatus and packageMemoryMb, which readPackageMemory
 * fills by summing per-process PSS from a libsu shell command; refreshLog tails a file in the
 * app's files directory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.topjohnwu.superuser.Shell;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members that every method reads and writes. Views must be touched on the main
 * thread, which is why the shared handler below is bound to the main looper.
 */
public final class FloatingLogOverlay {
    public static int gestureMode;

    public static WindowManager windowManager;

    public static Context appContext;

    public static TextView bubbleView;

    public static LinearLayout panelLayout;

    public static TextView summaryText;

    public static LinearLayout listLayout;

    public static ScrollView statusScroll;

    public static ScrollView logScroll;

    public static TextView logText;

    public static TextView statusTab;

    public static TextView logTab;

    /**
     * Latest status document, with keys running, items[], uptime, ram and key_left. Null means
     * nothing has loaded yet: the bubble then shows "LOG" and the panel a loading line.
     */
    public static JSONObject statusJson;
    public static volatile boolean refreshing;
    /**
     * Picks the default panel size when no positive saved "w"/"h" pair exists. It is persisted as
     * "big".
     */
    public static boolean bigPanel;

    /**
     * 0 shows the status list and 1 shows the log. It is persisted as "tab".
     */
    public static int selectedTab;
    public static float dragStartTouchX;
    public static float dragStartTouchY;
    public static int dragStartX;
    public static int dragStartY;
    public static boolean dragMoved;
    public static int resizeStartWidth;
    public static int resizeStartHeight;

    /**
     * Bound to the main looper, so posted work runs on the UI thread. hideAll clears every
     * callback and message on it.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Modification time of the log file as last rendered. File.lastModified returns 0 for a
     * missing file, never -1, so resetting to -1 guarantees the next refreshLog re-reads the file.
     */
    public static long lastLogMtime = -1L;
    /**
     * Window offsets used by buildLayoutParams for both the bubble and the panel. The defaults 40
     * and 120 apply only until start loads the saved "x" and "y".
     */
    public static int posX = 40;
    public static int posY = 120;

    /**
     * Maps package name to megabytes. readPackageMemory's result replaces it as a whole.
     * refreshPanel sums its values for the summary and looks rows up by their "package" value.
     */
    public static Map packageMemoryMb = Collections.emptyMap();

    public static final int colorGreen = 0xff2ecc71;
    public static final int colorYellow = 0xfff5b83d;
    public static final int colorRed = 0xffe5484d;
    public static final int colorGrey = 0xff6b6880;
    public static final int colorText = 0xffe8e6f0;
    public static final int colorMuted = 0xff9a96ad;
    public static final int colorAccent = 0xffb9a8ff;
    public static final int colorBorder = 0xff8b6cff;

    /**
     * start removes this task before posting it, so repeated start calls leave at most one pending
     * copy.
     */
    public static final RefreshRunnable refreshTask = new RefreshRunnable((byte) 1);

    public static boolean isAutoStart(Context context) {
        // Returns true when the "auto" key has never been written.
        return context.getApplicationContext().getSharedPreferences("floatlog", 0).getBoolean("auto", true);
    }

    /**
     * Replaces any panel window with the bubble. Removal errors are swallowed, so a panel that is
     * already detached does not stop the swap.
     */
    public static void showBubble() {
        Context context = FloatingLogOverlay.appContext;
        if (context == null) {
            return;
        }

        LinearLayout panel = FloatingLogOverlay.panelLayout;
        if (panel != null) {
            WindowManager windowManager = FloatingLogOverlay.windowManager;
            try {
                if (windowManager != null) {
                    windowManager.removeView(panel);
                }
            } catch (Throwable ignored) {
            }
        }

        // Panel references are dropped before the bubble exists, so isShowing and refreshPanel
        // never address the detached panel views.
        clearViews();

        TextView bubble = new TextView(context);
        bubble.setTextColor(-1);
        bubble.setTextSize(12f);
        bubble.setTypeface(Typeface.DEFAULT_BOLD);
        bubble.setGravity(Gravity.CENTER);
        ClickAction tapAction = new ClickAction((byte) 1);
        ClickAction dragEndAction = new ClickAction((byte) 2);
        bubble.setOnTouchListener(new DragListener(tapAction, dragEndAction));
        FloatingLogOverlay.bubbleView = bubble;
        // Must follow the assignment above, because updateBubble returns early while bubbleView is
        // null.
        updateBubble();

        WindowManager windowManager = FloatingLogOverlay.windowManager;
        Object result;
        try {
            if (windowManager != null) {
                windowManager.addView(bubble, buildLayoutParams(dp(56), dp(56)));
                result = Unit.INSTANCE;
            } else {
                result = null;
            }
        } catch (Throwable t) {
            result = new Failure(t);
        }

        // If addView threw, the reference is dropped so isShowing reports false and a later start
        // can try again.
        if (result instanceof Failure) {
            FloatingLogOverlay.bubbleView = null;
        }
    }

    /**
     * Converts density-independent units to pixels by multiplying by the display density and
     * truncating, falling back to 2.0 without a context. For example, 56 at density 2.75 gives
     * 154, and 12 at 1.5 gives 18.
     */
    public static int dp(int value) {
        float density = 2.0f;

        Context context = FloatingLogOverlay.appContext;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                DisplayMetrics metrics = resources.getDisplayMetrics();
                if (metrics != null) {
                    density = metrics.density;
                }
            }
        }

        return (int) ((float) value * density);
    }

    public static void clearViews() {
        FloatingLogOverlay.panelLayout = null;
        FloatingLogOverlay.summaryText = null;
        FloatingLogOverlay.listLayout = null;
        FloatingLogOverlay.statusScroll = null;
        FloatingLogOverlay.logScroll = null;
        FloatingLogOverlay.logText = null;
        FloatingLogOverlay.statusTab = null;
        FloatingLogOverlay.logTab = null;
    }

    /**
     * Builds the whole panel tree before touching shared fields, then adds it as one window. The
     * bubble is removed first and its reference cleared even if removal failed.
     */
    public static void showPanel() {
        Context context = FloatingLogOverlay.appContext;
        if (context == null) {
            return;
        }

        TextView bubbleView = FloatingLogOverlay.bubbleView;
        if (bubbleView != null) {
            WindowManager windowManager = FloatingLogOverlay.windowManager;
            try {
                if (windowManager != null) {
                    windowManager.removeView(bubbleView);
                }
            } catch (Throwable ignored) {
            }
        }

        FloatingLogOverlay.bubbleView = null;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius((float) dp(12));
        background.setColor((int) 0xE6141220);
        background.setStroke(dp(1), FloatingLogOverlay.colorBorder);
        panel.setBackground(background);
        panel.setPadding(dp(8), dp(4), dp(8), dp(8));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new TextView(context);
        title.setText("RF REJOIN");
        title.setTextColor(FloatingLogOverlay.colorAccent);
        title.setTextSize(13f);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        // The title's weight of 1 with zero width takes all leftover header space, pushing the
        // three buttons to the right edge.
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));

        header.addView(makeButton(context, "–", new ClickAction((byte) 3)));
        header.addView(makeButton(context, "▢", new ClickAction((byte) 4)));
        header.addView(makeButton(context, "✕", new ClickAction((byte) 5)));

        Function0 gestureAction = new ClickAction((byte) 6);
        // Dragging the header uses a gesture action and no drag-end action, unlike the bubble,
        // which gets both.
        header.setOnTouchListener(new DragListener(gestureAction, null));
        panel.addView(header, new LinearLayout.LayoutParams(-1, dp(30)));

        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);

        TextView tabStatus = new TextView(context);
        tabStatus.setText("สถานะ");
        tabStatus.setTextSize(12f);
        tabStatus.setPadding(dp(4), dp(2), dp(14), dp(4));
        tabStatus.setOnClickListener(new TabClickListener((byte) 0));

        TextView tabLog = new TextView(context);
        tabLog.setText("log");
        tabLog.setTextSize(12f);
        tabLog.setPadding(dp(4), dp(2), dp(14), dp(4));
        tabLog.setOnClickListener(new TabClickListener((byte) 1));

        tabs.addView(tabStatus);
        tabs.addView(tabLog);
        panel.addView(tabs);

        TextView summary = new TextView(context);
        summary.setTextColor(FloatingLogOverlay.colorAccent);
        summary.setTextSize(11f);
        summary.setPadding(0, 0, 0, dp(4));
        panel.addView(summary);

        // Both scroll views are stacked full size in one FrameLayout. selectTab makes only one of
        // them visible.
        FrameLayout content = new FrameLayout(context);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);

        ScrollView statusScroll = new ScrollView(context);
        statusScroll.addView(list);

        TextView logText = new TextView(context);
        logText.setTextColor(FloatingLogOverlay.colorText);
        logText.setTextSize(11f);
        logText.setLineSpacing(0f, 1.1f);

        ScrollView logScroll = new ScrollView(context);
        logScroll.addView(logText);

        content.addView(statusScroll, new FrameLayout.LayoutParams(-1, -1));
        content.addView(logScroll, new FrameLayout.LayoutParams(-1, -1));
        // Zero height with weight 1 lets the content take the remaining vertical space, keeping
        // the footer with the resize handle at the bottom.
        panel.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));

        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(8388613);

        TextView resizeHandle = new TextView(context);
        resizeHandle.setText("◢");
        resizeHandle.setTextColor(FloatingLogOverlay.colorMuted);
        resizeHandle.setTextSize(18f);
        resizeHandle.setPadding(dp(12), 0, 0, 0);
        resizeHandle.setOnTouchListener(new PressEffectListener((byte) 0));

        footer.addView(resizeHandle);
        panel.addView(footer);

        // Shared references are published only after the tree is complete, so the refresh code
        // never sees a half-built panel.
        FloatingLogOverlay.panelLayout = panel;
        FloatingLogOverlay.summaryText = summary;
        FloatingLogOverlay.listLayout = list;
        FloatingLogOverlay.statusScroll = statusScroll;
        FloatingLogOverlay.logScroll = logScroll;
        FloatingLogOverlay.logText = logText;
        FloatingLogOverlay.statusTab = tabStatus;
        FloatingLogOverlay.logTab = tabLog;
        // Forces the first refreshLog after a rebuild to fill the new, empty log TextView even
        // though the file has not changed.
        FloatingLogOverlay.lastLogMtime = -1L;

        // Returns the window width and height in pixels, as a pair of boxed numbers.
        Pair size = windowSize();
        int width = ((Number) size.first).intValue();
        int height = ((Number) size.second).intValue();

        WindowManager windowManager = FloatingLogOverlay.windowManager;
        Object result;
        try {
            if (windowManager != null) {
                windowManager.addView(panel, buildLayoutParams(width, height));
                result = Unit.INSTANCE;
            } else {
                result = null;
            }
        } catch (Throwable t) {
            result = new Failure(t);
        }

        // On an addView failure every panel reference is cleared, so isShowing reports false and
        // no refresh targets views that are not on screen.
        if (result instanceof Failure) {
            clearViews();
            return;
        }

        // Runs only after the window is attached. selectTab also persists preferences and
        // force-loads the log when tab 1 is selected, and refreshPanel fills the summary and list.
        selectTab(FloatingLogOverlay.selectedTab);
        refreshPanel();
    }

    public static TextView makeButton(Context context, String label, Function0 onClick) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(-1);
        button.setTextSize(16f);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(10), dp(2), dp(10), dp(2));
        button.setOnClickListener(new ButtonClickListener(onClick, (byte) 0));
        return button;
    }

    /**
     * Null json or a missing "items" array yields all zero counts and not running. A JSON error,
     * such as an item that is not an object, is rethrown unchecked. Example: items {status
     * "ในเกม", level "ok", count 2} and {status "x", level "bad", count 3} give inGame 1, total 2,
     * failed 1, waiting 0 and retries 5.
     */
    public static LogStatus parseStatus(JSONObject json) {
        try {
            JSONArray items = json != null ? json.optJSONArray("items") : null;
            int total = items != null ? items.length() : 0;

            int inGame = 0;
            int failed = 0;
            int waiting = 0;
            int retries = 0;

            for (int i = 0; i < total; i++) {
                JSONObject item = items.getJSONObject(i);
                if (CompareUtils.areEqual(item.optString("status"), "ในเกม")) {
                    inGame++;
                }

                String level = item.optString("level");
                // A level counts as failed or waiting, never both, and any other level counts as
                // neither.
                if (CompareUtils.areEqual(level, "bad")) {
                    failed++;
                } else if (CompareUtils.areEqual(level, "wait")) {
                    waiting++;
                }

                retries += item.optInt("count");
            }

            // Arguments are passed in the order running, inGame, total, failed, waiting, retries.
            return new LogStatus(json != null && json.optBoolean("running"), inGame, total, failed, waiting, retries);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void hideAll() {
        // Pending callbacks are removed first, so no queued refresh runs against windows that are
        // about to go away.
        FloatingLogOverlay.handler.removeCallbacksAndMessages(null);

        TextView bubbleView = FloatingLogOverlay.bubbleView;
        if (bubbleView != null) {
            WindowManager windowManager = FloatingLogOverlay.windowManager;
            try {
                if (windowManager != null) {
                    windowManager.removeView(bubbleView);
                }
            } catch (Throwable ignored) {
            }
        }

        LinearLayout panel = FloatingLogOverlay.panelLayout;
        if (panel != null) {
            WindowManager windowManager = FloatingLogOverlay.windowManager;
            try {
                if (windowManager != null) {
                    windowManager.removeView(panel);
                }
            } catch (Throwable ignored) {
            }
        }

        // The bubble reference is cleared and clearViews is called even when removeView threw, so
        // isShowing is false afterwards in every case.
        FloatingLogOverlay.bubbleView = null;
        clearViews();
    }

    public static boolean isShowing() {
        return FloatingLogOverlay.bubbleView != null || FloatingLogOverlay.panelLayout != null;
    }

    /**
     * Returns an empty result without running any shell command when there is no "items" array or
     * no usable package name. A missing "package" key gives an empty string, which the pattern
     * below rejects because it needs at least one character.
     */
    public static Map readPackageMemory(JSONObject json) throws JSONException {
        JSONArray items = json.optJSONArray("items");
        if (items == null) {
            return Collections.emptyMap();
        }

        IntRange range = RangesKt.until(0, items.length());
        List<String> packages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));

        for (Iterator iterator = range.iterator(); iterator.hasNext(); ) {
            int i = ((IntIterator) iterator).nextInt();
            packages.add(items.getJSONObject(i).optString("package"));
        }

        List<String> validPackages = new ArrayList<>();
        for (String packageName : packages) {
            // Keeps only names made of letters, digits, dots and underscores, because each one is
            // pasted unquoted into the shell command below.
            Pattern pattern = Pattern.compile("[A-Za-z0-9._]+");

            Matcher matcher = pattern.matcher(packageName);
            if (matcher.matches()) {
                validPackages.add(packageName);
            }
        }

        // Removes duplicates while keeping first-seen order, so each package is measured once.
        validPackages = CollectionsKt.toList(new LinkedHashSet<>(validPackages));

        if (validPackages.isEmpty()) {
            return Collections.emptyMap();
        }

        // Sums the PSS (in kB) of every process of each package and prints "package total" per line
        StringBuilder psCommand = new StringBuilder();
        psCommand.append("for p in ");
        psCommand.append(String.join(" ", validPackages));
        // ${v:-0} turns an unreadable or empty smaps_rollup into 0 so the sum stays numeric. A
        // package with no running process prints 0.
        psCommand.append("; do s=0; for i in $(pidof $p); do ");
        psCommand.append("v=$(awk '/^Pss:/{print $2}' /proc/$i/smaps_rollup 2>/dev/null); ");
        psCommand.append("s=$((s+${v:-0})); done; echo \"$p $s\"; done");

        // exec runs synchronously and blocks the caller until the command's output has been
        // collected.
        Shell.Result result = Shell.cmd(psCommand.toString()).exec();
        List<String> output = result.getOut();

        Map memoryMap = new LinkedHashMap();

        Iterator stringIterator = output.iterator();
        while (stringIterator.hasNext()) {
            CharSequence line = (CharSequence) stringIterator.next();

            String trimmed = StringsKt.trim(line).toString();

            String[] delimiters = new String[]{" "};
            String delimiter = delimiters[0];

            List<String> parts;
            if (delimiter.length() == 0) {
                Iterable sequence = SequencesKt.asIterable(StringsKt.splitToSequence(trimmed, delimiters, false, 0));

                ArrayList tokens = new ArrayList(CollectionsKt.collectionSizeOrDefault(sequence, 10));
                Iterator seqIter = sequence.iterator();

                while (seqIter.hasNext()) {
                    tokens.add(seqIter.next());
                }

                parts = tokens;
            } else {
                // Splits the line at every single space. For example, "com.a 3000" yields the
                // parts "com.a" and "3000".
                int index = StringsKt.indexOf(trimmed, delimiter, 0, false);
                if (index != -1) {
                    ArrayList tokens = new ArrayList(10);
                    int start = 0;
                    do {
                        tokens.add(trimmed.subSequence(start, index).toString());
                        start = delimiter.length() + index;
                        index = StringsKt.indexOf(trimmed, delimiter, start, false);
                    } while (index != -1);
                    tokens.add(trimmed.subSequence(start, trimmed.length()).toString());
                    parts = tokens;
                } else {
                    parts = CompareUtils.listOf(trimmed);
                }
            }

            // Only lines with exactly two parts are kept, and an unparsable number is skipped.
            // Integer division by 1024 turns 3000 kB into 2 MB and anything below 1024 kB into 0.
            // A repeated package line overwrites the earlier entry.
            if (parts.size() == 2) {
                Number kb = StringsKt.toIntOrNull(parts.get(1));
                if (kb != null) {
                    int mb = kb.intValue() / 1024;
                    memoryMap.put(parts.get(0), mb);
                }
            }
        }

        return memoryMap;
    }

    /**
     * Uses the application-overlay window type from API 26 and the older phone type below that.
     * FLAG_NOT_FOCUSABLE keeps key input going to the app behind the overlay.
     */
    public static WindowManager.LayoutParams buildLayoutParams(int width, int height) {
        int overlayType;
        if (Build.VERSION.SDK_INT >= 26) {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                width,
                height,
                overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                -3
        );
        params.gravity = 8388659;
        // The same posX/posY pair places both the bubble and the panel, so swapping windows keeps
        // them in the same spot.
        params.x = FloatingLogOverlay.posX;
        params.y = FloatingLogOverlay.posY;
        return params;
    }

    /**
     * Does nothing without a bubble. The label is "LOG" before any status arrives, "หยุด" when not
     * running, and otherwise in-game over total.
     */
    public static void updateBubble() {
        TextView bubbleView = FloatingLogOverlay.bubbleView;
        if (bubbleView == null) {
            return;
        }

        LogStatus status = parseStatus(FloatingLogOverlay.statusJson);

        int inGame = status.inGame;
        int total = status.total;
        boolean running = status.running;

        String label;
        if (FloatingLogOverlay.statusJson == null) {
            label = "LOG";
        } else if (!running) {
            label = "หยุด";
        } else {
            label = inGame + "/" + total;
        }
        bubbleView.setText(label);

        // Grey covers both no status and not running. Red wins over yellow: any failed item makes
        // it red, otherwise any waiting item or fewer in game than total makes it yellow. For
        // example, 2 of 3 in game with no bad items is yellow.
        int color = colorGrey;
        if (FloatingLogOverlay.statusJson != null && running) {
            if (status.failed > 0) {
                color = FloatingLogOverlay.colorRed;
            } else if (status.waiting > 0 || inGame < total) {
                color = FloatingLogOverlay.colorYellow;
            } else {
                color = FloatingLogOverlay.colorGreen;
            }
        }

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // Keeps the chosen colour's RGB bits and replaces its alpha with 0xE6.
        dot.setColor(color & 0xFFFFFF | 0xE6000000);
        dot.setStroke(dp(2), -1);
        bubbleView.setBackground(dot);
    }

    /**
     * Does nothing unless the log views exist. An unforced call re-reads the file only when its
     * modification time has changed since the last render.
     */
    public static void refreshLog(boolean force) {
        Context context = FloatingLogOverlay.appContext;
        if (context == null) {
            return;
        }

        TextView logText = FloatingLogOverlay.logText;
        if (logText == null) {
            return;
        }

        ScrollView logScroll = FloatingLogOverlay.logScroll;
        if (logScroll == null) {
            return;
        }

        File logFile = new File(context.getFilesDir(), "rejoin_log.txt");
        long lastModified = logFile.lastModified();
        if (!force && lastModified == FloatingLogOverlay.lastLogMtime) {
            return;
        }

        FloatingLogOverlay.lastLogMtime = lastModified;

        boolean atBottom = true;
        // The reader counts as at the bottom if the viewport reaches within 24dp of the text's
        // end. A forced load always counts as at the bottom.
        if (!force) {
            int scrollY = logScroll.getScrollY();
            int viewportBottom = scrollY + logScroll.getHeight();
            int contentBottom = logText.getHeight() - dp(24);
            atBottom = viewportBottom >= contentBottom;
        }

        Object readResult;
        try {
            readResult = Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            readResult = new Failure(t);
        }
        // A read failure is treated as an empty log instead of propagating.
        List allLines = (List) (readResult instanceof Failure ? Collections.emptyList() : readResult);

        // Keep only the last 80 lines
        int lineCount = allLines.size();
        List tail;
        if (80 >= lineCount) {
            tail = CollectionsKt.toList(allLines);
        } else {
            ArrayList lastLines = new ArrayList<>(80);
            if (allLines instanceof RandomAccess) {
                for (int i = lineCount - 80; i < lineCount; i++) {
                    lastLines.add(allLines.get(i));
                }
            } else {
                Iterator iterator = allLines.listIterator(lineCount - 80);
                while (iterator.hasNext()) {
                    lastLines.add(iterator.next());
                }
            }
            tail = lastLines;
        }

        logText.setText(tail.isEmpty() ? "ยังไม่มีบันทึก" : String.join("\n", tail));

        if (atBottom) {
            // Posted to the scroll view so it runs after the new text has been laid out, when the
            // final height is known.
            logScroll.post(new DelayedRunnable(logScroll, (byte) 4));
        }
    }

    /**
     * Updates the summary line whenever its view exists, then rebuilds the status list from
     * scratch on every call. Failures are rethrown unchecked.
     */
    public static void refreshPanel() {
        try {
            JSONObject json = FloatingLogOverlay.statusJson;
            LogStatus status = parseStatus(json);

            TextView summaryText = FloatingLogOverlay.summaryText;
            if (summaryText != null) {
                String text;
                if (json == null) {
                    text = "กำลังโหลด...";
                } else if (!status.running) {
                    text = "หยุดอยู่ · กดเริ่มในแอป";
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ในเกม ").append(status.inGame).append("/").append(status.total);
                    sb.append(" · รีจอยรวม ").append(status.retries);

                    int totalMemory = 0;
                    // Sums every package's MB. For example, 800 and 700 make 1500, which is 1024
                    // or more, so it is shown as "1.5 GB".
                    for (Number memMb : (Iterable<Number>) FloatingLogOverlay.packageMemoryMb.values()) {
                        totalMemory += memMb.intValue();
                    }

                    if (totalMemory > 0) {
                        String memText = totalMemory >= 1024
                                ? String.format("%.1f GB", (float) totalMemory / 1024f)
                                : totalMemory + " MB";
                        sb.append(" · แรมทุกจอ ").append(memText);
                    }

                    int uptime = json.optInt("uptime");
                    if (uptime > 0) {
                        // Uptime is in seconds. For example, 3725 renders as 1 hour and 2 minutes,
                        // and leftover seconds are dropped.
                        sb.append(" · ทำงาน ").append(uptime / 3600).append(" ชม. ").append(uptime % 3600 / 60).append(" น.");
                    }

                    // The default of -1 marks "ram" as absent. Zero is still shown as "0 MB".
                    int ram = json.optInt("ram", -1);
                    if (ram >= 0) {
                        String ramText = ram >= 1024
                                ? String.format("%.1f GB", (float) ram / 1024f)
                                : ram + " MB";
                        sb.append(" · แรมว่าง ").append(ramText);
                    }

                    String keyLeft = json.optString("key_left");
                    if (keyLeft.length() > 0) {
                        sb.append(" · คีย์ ").append(keyLeft);
                    }

                    text = sb.toString();
                }

                summaryText.setText(text);
            }

            LinearLayout listLayout = FloatingLogOverlay.listLayout;
            if (listLayout == null) {
                return;
            }

            Context context = FloatingLogOverlay.appContext;
            if (context == null) {
                return;
            }

            // Clearing before re-adding keeps rows from piling up across refreshes.
            listLayout.removeAllViews();

            JSONArray items = json != null
                    ? json.optJSONArray("items")
                    : null;

            if (items == null || items.length() == 0) {
                TextView empty = new TextView(context);
                empty.setText("ยังไม่มีจอ");
                empty.setTextColor(FloatingLogOverlay.colorMuted);
                empty.setTextSize(11f);
                listLayout.addView(empty);
                return;
            }

            int count = items.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = items.getJSONObject(i);
                String level = item.optString("level");

                // "ok" is green, "bad" is red, and any other level, including an empty one, is
                // yellow.
                int levelColor = FloatingLogOverlay.colorYellow;
                if (CompareUtils.areEqual(level, "ok")) {
                    levelColor = FloatingLogOverlay.colorGreen;
                } else if (CompareUtils.areEqual(level, "bad")) {
                    levelColor = FloatingLogOverlay.colorRed;
                }

                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append("● ", new ForegroundColorSpan(levelColor), 33);
                sb.append(item.optString("screen")).append("  ");
                sb.append(item.optString("status"), new ForegroundColorSpan(levelColor), 33);

                List<String> meta = new ArrayList<>();

                // A positive measured value for the package wins. A missing or zero entry falls
                // back to the item's own "ram". If that is not positive either, a dash is shown.
                Integer memValue = (Integer) FloatingLogOverlay.packageMemoryMb.get(item.optString("package"));
                int memForScreen;
                if (memValue != null) {
                    Integer selected = memValue > 0 ? memValue : null;
                    memForScreen = selected != null ? selected : item.optInt("ram", 0);
                } else {
                    memForScreen = item.optInt("ram", 0);
                }

                meta.add(memForScreen > 0 ? ("แรม " + memForScreen + " MB") : "แรม —");

                int rejoinCount = item.optInt("count");
                if (rejoinCount > 0) {
                    meta.add("รีจอย " + rejoinCount);
                }

                String room = item.optString("room");
                if (room.length() > 0) {
                    meta.add("ห้อง " + room);
                }

                if (!meta.isEmpty()) {
                    sb.append(" · " + String.join(" · ", meta),
                            new ForegroundColorSpan(FloatingLogOverlay.colorMuted), 33);
                }

                String detail = item.optString("detail");
                // Detail lines appear only for items that are not "ok". The countdown suffix is
                // added only for next values from 1 to 600 seconds.
                if (!CompareUtils.areEqual(level, "ok") && detail.length() > 0) {
                    int nextSec = item.optInt("next", -1);
                    String suffix = (nextSec >= 1 && nextSec < 601) ? (" · เช็คอีก " + nextSec + " วิ") : "";
                    sb.append("\n    " + detail + suffix, new ForegroundColorSpan(FloatingLogOverlay.colorMuted), 33);
                }

                TextView itemView = new TextView(context);
                itemView.setText(sb);
                itemView.setTextColor(FloatingLogOverlay.colorText);
                itemView.setTextSize(11.5f);
                itemView.setPadding(0, dp(3), 0, dp(3));

                listLayout.addView(itemView);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * apply writes the preferences asynchronously. Window width and height are not written here.
     */
    public static void savePrefs() {
        Context context = FloatingLogOverlay.appContext;
        if (context == null) {
            return;
        }

        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("floatlog", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("x", FloatingLogOverlay.posX).putInt("y", FloatingLogOverlay.posY).putBoolean("big", FloatingLogOverlay.bigPanel).putInt("tab", FloatingLogOverlay.selectedTab);
        editor.apply();
    }

    public static void selectTab(int tab) {
        // A tab other than 0 or 1 hides both scroll views and leaves both tab labels
        // unhighlighted.
        FloatingLogOverlay.selectedTab = tab;

        ScrollView statusScroll = FloatingLogOverlay.statusScroll;
        if (statusScroll != null) {
            statusScroll.setVisibility(tab == 0 ? 0 : 8);
        }

        ScrollView logScroll = FloatingLogOverlay.logScroll;
        if (logScroll != null) {
            logScroll.setVisibility(tab == 1 ? 0 : 8);
        }

        // Pairs each tab label with its index, so the selected label is drawn white and bold and
        // the other muted. Null labels are skipped while the panel is closed.
        for (Pair pair : Arrays.asList(new Pair[]{
                new Pair<>(FloatingLogOverlay.statusTab, 0),
                new Pair<>(FloatingLogOverlay.logTab, 1)
        })) {
            TextView view = (TextView) pair.first;
            int index = ((Number) pair.second).intValue();

            if (view != null) {
                view.setTextColor(index == tab ? -1 : FloatingLogOverlay.colorMuted);
            }

            if (view != null) {
                view.setTypeface(index == tab ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        }

        // Persists on every call, including the selectTab call that showPanel makes when opening.
        savePrefs();

        // The log tab always re-reads the file and scrolls to the end, even if its modification
        // time is unchanged.
        if (tab == 1) {
            refreshLog(true);
        }
    }

    public static void start(Context context, boolean startMinimized) {
        Context appContextInstance = context.getApplicationContext();
        FloatingLogOverlay.appContext = appContextInstance;

        // The window manager is looked up once and reused on later calls.
        if (FloatingLogOverlay.windowManager == null) {
            Object service = appContextInstance.getSystemService("window");

            FloatingLogOverlay.windowManager = (WindowManager) service;
        }

        SharedPreferences prefs = appContextInstance.getApplicationContext().getSharedPreferences("floatlog", 0);
        // Preferences are reloaded on every call, even when a window already exists.
        FloatingLogOverlay.posX = prefs.getInt("x", FloatingLogOverlay.posX);
        FloatingLogOverlay.posY = prefs.getInt("y", FloatingLogOverlay.posY);
        FloatingLogOverlay.bigPanel = prefs.getBoolean("big", false);
        FloatingLogOverlay.selectedTab = prefs.getInt("tab", 0);

        // If a window is already shown, returns before posting, so the running refresh chain is
        // left as it is.
        if (isShowing()) {
            return;
        }

        if (startMinimized) {
            showBubble();
        } else {
            showPanel();
        }

        Handler handler = FloatingLogOverlay.handler;
        RefreshRunnable task = FloatingLogOverlay.refreshTask;

        // Removing before posting leaves exactly one pending refresh after repeated starts.
        handler.removeCallbacks(task);
        handler.post(task);
    }

    /**
     * Saved "w" and "h" are used only when both are positive. Otherwise the size falls back to
     * 540x380 dp in big mode or 340x230 dp.
     */
    public static Pair windowSize() {
        Context context = FloatingLogOverlay.appContext;
        if (context != null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("floatlog", 0);
            int savedWidth = prefs.getInt("w", 0);

            SharedPreferences prefs2 = context.getApplicationContext().getSharedPreferences("floatlog", 0);
            int savedHeight = prefs2.getInt("h", 0);

            if (savedWidth > 0 && savedHeight > 0) {
                return new Pair<>(savedWidth, savedHeight);
            }
        }

        if (FloatingLogOverlay.bigPanel) {
            return new Pair<>(dp(540), dp(380));
        }

        return new Pair<>(dp(340), dp(230));
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to an erased type never fails, so the original throwable is rethrown
        // as is. The declared return type lets callers write "throw sneakyThrow(t)", so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}
