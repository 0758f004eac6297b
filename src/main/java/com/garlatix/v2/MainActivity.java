/*
 * Restores the saved theme, forces AppCompat's light (non-night) mode, then builds either the
 * main two-pane screen or a key-entry gate with a staggered letter
 * animation, depending on whether a key has already been verified. Key checks, tab loads and
 * update checks all go through the single-thread backgroundExecutor, so they run one at a time in
 * the order they were queued. Only avatar images use the two-thread workerPool. selectTab clears
 * the content column, increments loadToken and passes the new value to each load's callback. The
 * builder helpers (cards, toggle, dropdown, timing and FPS items, option sheets, avatars) append
 * views into sectionContainer or contentLayout and share the dp conversion and the theme colours.
 */
package com.garlatix.v2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.topjohnwu.superuser.Shell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import unnamed.ItemDialogAction;
import unnamed.Pair;
import unnamed.ActionHandler;
import unnamed.QualityAction;
import unnamed.Provider;
import unnamed.DefaultHolder;
import unnamed.BackgroundDrawable;
import unnamed.ShowKeyListener;
import unnamed.SubmitClickListener;
import unnamed.ShellInitCallback;
import unnamed.EditorActionListener;
import unnamed.KeyCheckTask;
import unnamed.NetworkTask;
import unnamed.FontLoadTask;
import unnamed.NotifyClickListener;
import unnamed.ActionRunner;
import unnamed.MenuItem;
import unnamed.ButtonClickListener;
import unnamed.JsonResponseHandler;
import unnamed.Themes;
import unnamed.PressEffectListener;
import unnamed.SetupStepRunnable;
import unnamed.BooleanHolder;
import unnamed.ToggleListener;
import unnamed.FpsSettings;
import unnamed.CompareUtils;
import unnamed.OverlayPermissionAction;
import unnamed.ImageLoadTask;
import unnamed.ActionItem;
import unnamed.DialogItemClickListener;
import unnamed.RevealRunnable;
import unnamed.ItemClickListener;
import unnamed.ScaleEndAction;
import unnamed.SettingsCallback;
import unnamed.UpdateCallback;
import unnamed.UpdateResultCallback;
import unnamed.DismissListener;
import unnamed.DelayedViewAction;
import unnamed.BackgroundTask;
import unnamed.TabClickListener;

public final class MainActivity extends AppCompatActivity {

    public static boolean shellReady = false;
    /**
     * Static, so once it is set it stays set for the life of the process, across activity
     * recreation; onCreate reads it to choose between the main layout and the key gate.
     */
    public static boolean keyVerified = false;
    /**
     * Built on every onCreate, even when the key gate is shown instead, so the main screen already
     * exists for whatever switches to it later.
     */
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public LinearLayout navLayout;
    /**
     * When non-null, createCard and addSectionHeader append here instead of contentLayout; when it
     * is null they fall back to contentLayout.
     */
    public LinearLayout sectionContainer;

    public ImageView logoView;
    public TextView titleView;
    public TextView warningView;
    public ScrollView scrollView;
    /**
     * Index into tabTitles (0 to 3), saved under "tab" and restored in onCreate.
     */
    public int selectedTab = 0;
    /**
     * Incremented on every selectTab call; the value current at dispatch is handed to tab-load
     * callbacks and image loads.
     */
    public int loadToken = 0;
    /**
     * Wall-clock time in milliseconds at which the intro letter animation is treated as finished;
     * playRevealAnimation waits until this time before it starts.
     */
    public long animationDeadline = 0;
    public JSONObject remoteConfig;

    /**
     * Saved under "settingsCat" alongside the tab index and restored in onCreate; defaults to 0 on
     * a fresh start.
     */
    public int settingsCategory = 0;
    public Boolean rootGranted;

    /**
     * Four tab titles; selectTab has branches for indices 0, 1 and 2, and any other index gets the
     * settings branch, which is the fourth title here.
     */
    public final List tabTitles = Arrays.asList(new String[]{
            "สถานะ", "เกม", "ไอดี", "ตั้งค่า"
    });

    /**
     * A single thread, shared by every instance of the activity, so every runAsync,
     * runWithProgress, key check and automatic update check runs strictly after the one queued
     * before it, and a recreated activity starts no thread of its own.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Two threads used only for avatar image loads, so images neither block nor wait behind the
     * single backgroundExecutor; shared by every instance like it.
     */
    public static final ExecutorService workerPool = Executors.newFixedThreadPool(2);

    /**
     * Uses the theme border colour as the stroke; radius is given in dp because createRoundRect
     * converts it.
     */
    public static GradientDrawable roundedBackground(MainActivity activity, int color, int radius) {
        return activity.createRoundRect(color, radius, Themes.border());
    }

    /**
     * Reduces an exception to one user-facing line. Example: message "Shell error: exit 1\nmore"
     * gives first line "Shell error: exit 1", the text after ": " is "exit 1", and the result is
     * "ผิดพลาด: exit 1". A null or blank message falls back to the exception's simple class name.
     */
    public static String friendlyError(Throwable e) {
        String raw = e.getMessage();
        String msg = null;
        if (raw != null) {
            Iterator<String> lines = StringsKt.lineSequence(raw).iterator();
            String firstLine = !lines.hasNext() ? null : lines.next();
            if (firstLine != null) {
                msg = StringsKt.trim(firstLine).toString();
            }
        }
        if (msg == null) {
            msg = "";
        }
        // When a ": " separator is found, only the trimmed text after it is kept, which drops a
        // leading prefix such as a type name.
        int idx = StringsKt.indexOf(msg, ": ", 0, false);
        if (idx != -1) {
            msg = StringsKt.trim(msg.substring(idx + 2, msg.length())).toString();
        }
        // A message that contains the device-code read failure text is replaced by a fixed
        // instruction to grant root and restart the app, with no "ผิดพลาด" prefix.
        if (StringsKt.indexOf(msg, "อ่านรหัสเครื่องไม่ได้", 0, false) >= 0) {
            return "ยังไม่ได้ root: เปิดเมนู ROOT PERMISSION ให้ RF REJOIN แล้วปิดแอปเปิดใหม่";
        }
        if (msg.length() > 0) {
            return "ผิดพลาด: " + msg;
        }
        return "ผิดพลาด: " + e.getClass().getSimpleName();
    }

    /**
     * A blank key only sets the status text and returns, leaving the button enabled. Otherwise the
     * button is disabled before the check is queued, so further taps do nothing while it runs.
     * SetupStepRunnable receives every gate view so that it can drive the reveal afterwards.
     */
    public static final void submitKey(EditText keyField, TextView statusLabel, TextView submitButton, MainActivity activity,
            ImageView logo, View halo, LinearLayout gate, ArrayList letters) {
        String key = keyField.getText().toString();
        if (StringsKt.isBlank(key)) {
            statusLabel.setText("ยังไม่ได้ใส่คีย์");
            return;
        }
        submitButton.setEnabled(false);
        submitButton.setText("กำลังตรวจคีย์...");
        statusLabel.setText("");
        activity.backgroundExecutor.execute(new SetupStepRunnable(activity, key, submitButton, logo, halo, gate, letters, statusLabel));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Restore the persisted theme, falling back to the first one.
        SharedPreferences prefs = getSharedPreferences("ui", 0);
        // The default is the first theme's name, so a first launch and a stored name that matches
        // no theme both end with the first theme.
        String savedName = prefs.getString("theme", ((Provider) Themes.THEMES.get(0)).name);
        Provider matched = null;
        for (Object p : Themes.THEMES) {
            if (((Provider) p).name.equals(savedName)) {
                matched = (Provider) p;
                break;
            }
        }
        // matched stays null when no theme name equals the stored one; the ternary then falls back
        // to the first theme.
        DefaultHolder.defaultProvider = matched != null ? matched : (Provider) Themes.THEMES.get(0);

        // The app draws its own theme colours, so AppCompat stays in its light (non-night) mode;
        // the call does nothing once the mode is already set.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        // Both system bars take the theme's status bar colour.
        getWindow().setStatusBarColor(Color.parseColor(DefaultHolder.defaultProvider.statusBarColor));
        getWindow().setNavigationBarColor(Color.parseColor(DefaultHolder.defaultProvider.statusBarColor));
        WindowInsetsControllerCompat insets = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Both calls receive true exactly when the theme is not dark.
        insets.setAppearanceLightStatusBars(!DefaultHolder.defaultProvider.isDark);
        insets.setAppearanceLightNavigationBars(!DefaultHolder.defaultProvider.isDark);
        // On a fresh start (null bundle) both the tab and the settings category are 0.
        selectedTab = savedInstanceState != null ? savedInstanceState.getInt("tab") : 0;
        settingsCategory = savedInstanceState != null ? savedInstanceState.getInt("settingsCat") : 0;

        // Starts empty; selectTab fills it with the selected tab's title.
        titleView = createTextView("", 20, Themes.textPrimary(), true);
        // Created hidden, with a root instruction that names the app differently from the text
        // friendlyError returns.
        warningView = createTextView("ยังไม่ได้ root: เปิดเมนู ROOT PERMISSION ให้ RejoinV2 แล้วปิดแอปเปิดใหม่", 13, Themes.warning(), false);
        warningView.setPadding(dp(16), 0, dp(16), dp(6));
        warningView.setVisibility(8);
        contentLayout = createColumn();
        contentLayout.setPadding(dp(16), 0, dp(16), dp(16));
        contentLayout.setFocusableInTouchMode(true);
        scrollView = new ScrollView(this);
        scrollView.addView(contentLayout);
        // Left empty here; selectTab rebuilds its tab buttons on every call.
        navLayout = createColumn();

        // Left navigation rail.
        TextView appCaption = createTextView("RF REJOIN", 11, Themes.accent(), true);
        appCaption.setLetterSpacing(0.12f);
        logoView = new ImageView(this);
        logoView.setImageResource(R.drawable.rf_logo);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleView.setPadding(dp(16), dp(12), dp(16), dp(4));
        appCaption.setGravity(17);
        // The rail stacks a 40dp logo, the caption and navLayout; navLayout has height 0 and
        // weight 1, so it takes the rail's remaining height.
        LinearLayout rail = createColumn();
        rail.setBackgroundColor(Color.parseColor(DefaultHolder.defaultProvider.navColor));
        rail.setPadding(dp(8), dp(12), dp(8), dp(12));
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        logoParams.gravity = 1;
        rail.addView(logoView, logoParams);
        LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(-1, -2);
        captionParams.topMargin = dp(6);
        captionParams.bottomMargin = dp(10);
        rail.addView(appCaption, captionParams);
        LinearLayout.LayoutParams navParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        rail.addView(navLayout, navParams);

        LinearLayout main = createColumn();
        main.addView(titleView);
        main.addView(warningView);
        // Height 0 with weight 1 makes the scroll area fill whatever the title and warning leave.
        main.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        LinearLayout row = new LinearLayout(this);
        row.setOrientation(0);
        row.setFitsSystemWindows(true);
        row.setBackground(new BackgroundDrawable());
        // The row is the 120dp rail, a 1-pixel divider, then the main column, which has width 0
        // and weight 1 and takes the rest.
        row.addView(rail, new LinearLayout.LayoutParams(dp(120), -1));
        View dividerLine = new View(this);
        dividerLine.setBackgroundColor(Themes.border());
        row.addView(dividerLine, new LinearLayout.LayoutParams(1, -1));
        row.addView(main, new LinearLayout.LayoutParams(0, -1, 1.0f));
        rootLayout = row;

        // With a verified key the main screen shows at once and the saved tab loads; otherwise the
        // gate below is shown and rootLayout is held back.
        if (keyVerified) {
            setContentView(rootLayout);
            selectTab(selectedTab);
        } else {
            EditText keyField = new EditText(this);
            keyField.setHint("ใส่คีย์ที่นี่");
            keyField.setTextSize(15.0f);
            keyField.setTextColor(Themes.textPrimary());
            keyField.setHintTextColor(Themes.textMuted());
            GradientDrawable accentBg = createRoundRect(Color.parseColor(DefaultHolder.defaultProvider.inputColor), 12, Color.parseColor(DefaultHolder.defaultProvider.borderColor));
            accentBg.setStroke(dp(2), Color.parseColor(DefaultHolder.defaultProvider.borderColor));
            keyField.setBackground(accentBg);
            keyField.setPadding(dp(14), dp(12), dp(14), dp(12));
            keyField.setSingleLine(true);
            keyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            keyField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // With saving disabled, the typed key is not written into saved instance state, so it
            // is not restored after recreation.
            keyField.setSaveEnabled(false);
            // Starts disabled; the field is handed to KeyCheckTask at the end of onCreate.
            keyField.setEnabled(false);
            TextView showToggle = createTextView("แสดง", 13, Themes.accent(), true);
            showToggle.setGravity(17);
            showToggle.setPadding(dp(14), 0, dp(14), 0);
            showToggle.setBackground(roundedBackground(this, Themes.surface(), 12));
            // Shared with ShowKeyListener so that the reveal state persists between taps on the
            // toggle.
            BooleanHolder revealed = new BooleanHolder();
            showToggle.setOnClickListener(new ShowKeyListener(revealed, keyField, showToggle));
            showToggle.setOnTouchListener(new PressEffectListener((byte) 1));
            LinearLayout inputRow = new LinearLayout(this);
            GradientDrawable rowBg = new GradientDrawable();
            // Keeps the border colour's RGB and replaces its alpha with 0x22 (34/255, about 13%
            // opacity); the stroke below uses 0x66 (102/255, about 40%).
            rowBg.setColor(Color.parseColor(DefaultHolder.defaultProvider.borderColor) & 0xFFFFFF | 0x22000000);
            rowBg.setCornerRadius(dp(16));
            rowBg.setStroke(dp(1), Color.parseColor(DefaultHolder.defaultProvider.borderColor) & 0xFFFFFF | 0x66000000);
            inputRow.setBackground(rowBg);
            inputRow.setPadding(dp(4), dp(4), dp(4), dp(4));
            inputRow.addView(keyField, new LinearLayout.LayoutParams(0, -1, 1.0f));
            LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(-2, -1);
            toggleParams.leftMargin = dp(8);
            inputRow.addView(showToggle, toggleParams);
            TextView statusLabel = createTextView("", 13, Themes.danger(), false);
            statusLabel.setGravity(17);
            // Doubles as the submit button; it starts disabled with a loading label and is passed
            // to both submit listeners and to KeyCheckTask.
            TextView loadingBtn = createTextView("กำลังโหลด...", 16, Themes.onAccent(), true);
            loadingBtn.setGravity(17);
            loadingBtn.setBackground(createRoundRect(Themes.accent(), 14, Themes.accent()));
            loadingBtn.setEnabled(false);
            ImageView splashLogo = new ImageView(this);
            splashLogo.setImageResource(R.drawable.rf_logo);
            splashLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A ring behind the logo at alpha 0, invisible until playRevealAnimation expands and
            // fades it.
            View halo = new View(this);
            GradientDrawable haloRing = new GradientDrawable();
            haloRing.setShape(1);
            haloRing.setStroke(dp(3), Color.parseColor(DefaultHolder.defaultProvider.borderColor));
            halo.setBackground(haloRing);
            halo.setAlpha(0.0f);
            FrameLayout logoWrap = new FrameLayout(this);
            logoWrap.setClipChildren(false);
            logoWrap.addView(halo, new FrameLayout.LayoutParams(dp(96), dp(96)));
            logoWrap.addView(splashLogo, new FrameLayout.LayoutParams(dp(96), dp(96)));
            String brand = "RF REJOIN";
            ArrayList<TextView> letterViews = new ArrayList<>(9);
            // The post-decrement colours the first two letters, "R" and "F", with the button
            // colour and the remaining seven with the title colour.
            int accentLeft = 2;
            for (int idx = 0; idx < brand.length(); idx++) {
                char ch = brand.charAt(idx);
                TextView letter = createTextView(String.valueOf(ch), 24, accentLeft-- > 0 ? Themes.accent() : Themes.textPrimary(), true);
                letter.setGravity(17);
                // The space character has no glyph width of its own, so it gets an 8dp minimum to
                // show as a gap.
                letter.setMinWidth(ch == ' ' ? dp(8) : 0);
                letter.setPadding(dp(1), 0, dp(1), 0);
                letter.setAlpha(0.0f);
                letterViews.add(letter);
            }
            LinearLayout letterRow = new LinearLayout(this);
            letterRow.setGravity(17);
            letterRow.setClipChildren(false);
            letterRow.setClipToPadding(false);
            for (Object elem : letterViews) {
                letterRow.addView((TextView) elem, new LinearLayout.LayoutParams(-2, -2));
            }
            LinearLayout gate = createColumn();
            gate.setGravity(1);
            gate.setClipChildren(false);
            gate.setClipToPadding(false);
            gate.setPadding(dp(24), 0, dp(24), 0);
            gate.addView(logoWrap, new LinearLayout.LayoutParams(dp(96), dp(96)));
            // Flags 4 leave bit 2 clear, so the given top margin of 14dp is used; see addToLayout.
            addToLayout(this, gate, letterRow, 14, 4);
            TextView gateHint = createTextView("ใส่คีย์เพื่อเข้าใช้งาน ใส่ครั้งเดียว ครั้งต่อไปแอปจำไว้ให้", 13, Themes.textMuted(), false);
            gateHint.setGravity(17);
            addToLayout(this, gate, gateHint, 4, 4);
            // addViewWithHeight does not convert height, so the caller passes dp(58) already in
            // pixels.
            addViewWithHeight(gate, inputRow, 22, dp(58));
            addToLayout(this, gate, statusLabel, 8, 4);
            addViewWithHeight(gate, loadingBtn, 10, dp(52));
            ScrollView gateScroll = new ScrollView(this);
            gateScroll.setFillViewport(true);
            gateScroll.setBackground(new BackgroundDrawable());
            gateScroll.setFitsSystemWindows(true);
            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(-1, -2);
            // The gate width is the smaller of the screen width and 440dp; for example, at density
            // 2.75 on a 1080px-wide screen, dp(440) is 1210, so 1080 is used.
            centerParams.width = Math.min(gateScroll.getResources().getDisplayMetrics().widthPixels, dp(440));
            LinearLayout center = new LinearLayout(this);
            center.setGravity(17);
            center.addView(gate, centerParams);
            gateScroll.addView(center, new LinearLayout.LayoutParams(-1, -1));
            setContentView(gateScroll);
            // For the nine letters this is now + 150 + 630 + 350 = now + 1130 ms.
            animationDeadline = System.currentTimeMillis() + 150 + 70 * (long) letterViews.size() + 350;
            float dens = getResources().getDisplayMetrics().density;
            OvershootInterpolator dropIn = new OvershootInterpolator(1.8f);
            int staggerIdx = 0;
            for (Object elem : letterViews) {
                View animView = (View) elem;
                animView.setAlpha(0.0f);
                // Each letter starts 18dp below its place at half size, then rises and overshoots
                // back to full size.
                animView.setTranslationY(18.0f * dens);
                animView.setScaleX(0.5f);
                animView.setScaleY(0.5f);
                animView.animate().alpha(1.0f).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setInterpolator(dropIn)
                        .setStartDelay((long) staggerIdx++ * 70 + 150).setDuration(450).start();
            }
            loadingBtn.setOnTouchListener(new PressEffectListener((byte) 1));
            // A tap and the keyboard action both lead to the same submit path, with the same
            // views.
            loadingBtn.setOnClickListener(new SubmitClickListener(keyField, statusLabel, loadingBtn, this, splashLogo, halo, gate, letterViews));
            keyField.setOnEditorActionListener(new EditorActionListener(keyField, statusLabel, loadingBtn, this, splashLogo, halo, gate, letterViews));
            // Queued on the single-thread executor, so a submit made while this task runs is
            // processed only after it finishes.
            backgroundExecutor.execute(new KeyCheckTask(this, splashLogo, halo, gate, letterViews, keyField, loadingBtn));
        }
        // Requested in both branches; the libsu shell is obtained asynchronously and delivered to
        // ShellInitCallback.
        Shell.getShell(new ShellInitCallback(this));
    }

    /**
     * When bit 2 of bits is set, the top margin is forced to 10dp; otherwise top is used. Example:
     * bits 6 gives 6 & 2 = 2, so 10dp (this is how selectTab's status lines get 10dp despite
     * passing 0); bits 4 gives 0, so top. Height is always wrap-content.
     */
    public static void addToLayout(MainActivity activity, LinearLayout parent, View child, int top, int bits) {
        int topMargin = (bits & 2) != 0 ? 10 : top;
        activity.addViewWithHeight(parent, child, topMargin, -2);
    }

    /**
     * Stores under "timing." + key; the current value comes from cfg, or fallback when the key is
     * absent. Each option n becomes the pair ("n unit", "n"); for example, options 5 and 10 with
     * unit "s" give ("5 s","5") and ("10 s","10").
     */
    public static final ActionItem buildTimingItem(MainActivity activity, JSONObject cfg, String title, String desc, String key, String unit, int fallback, List options) {
        String pref = "timing." + key;
        String current = String.valueOf(cfg.optInt(key, fallback));
        List<Pair<String, String>> pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(options, 10));
        for (Object option : options) {
            int opt = ((Number) option).intValue();
            pairs.add(new Pair<>(opt + " " + unit, String.valueOf(opt)));
        }
        return activity.createDropdownItem(title, desc, pref, current, pairs);
    }

    /**
     * strip.element is walked as a list of TextViews parallel to values; view i shows the selected
     * text and success colour when values[i] equals items.element. values must have at least as many
     * entries as the strip, or get(i) throws.
     */
    public static final void refreshChoiceViews(Ref.ObjectRef strip, List<String> values, Ref.ObjectRef items) {
        int idx = 0;
        for (Object entry : (Iterable) strip.element) {
            int i = idx++;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            TextView view = (TextView) entry;
            boolean selected = CompareUtils.areEqual(values.get(i), items.element);
            view.setText(selected ? "✓ เลือกอยู่" : "เลือก");
            view.setTextColor(selected ? Themes.success() : Themes.accent());
        }
    }

    /**
     * Called before animationDeadline, it reposts itself through RevealRunnable after the
     * remaining time; for example, 400 ms early means it runs again in 400 ms. Then each letter's
     * running animation is cancelled and snapped to its final state, so the hop starts from rest.
     * Letters hop 12dp up at 1.2× scale, 45 ms apart for 160 ms each. The halo swells to 2.2×
     * while fading over 700 ms, and the logo pulses to 1.18×. The gate fades and rises 24dp after
     * a 900 ms delay, then hands off to OverlayPermissionAction.
     */
    public final void playRevealAnimation(ImageView logo, View halo, LinearLayout gate, ArrayList letters) {
        long remaining = animationDeadline - System.currentTimeMillis();
        if (remaining > 0) {
            gate.postDelayed(new RevealRunnable(this, logo, halo, gate, letters), remaining);
            return;
        }
        float dens = getResources().getDisplayMetrics().density;
        int idx = 0;
        for (Object obj : letters) {
            int i = idx++;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            View letter = (View) obj;
            letter.animate().cancel();
            letter.setAlpha(1.0f);
            letter.setScaleX(1.0f);
            letter.setScaleY(1.0f);
            letter.setTranslationY(0.0f);
            letter.animate().translationY(-12.0f * dens).scaleX(1.2f).scaleY(1.2f).setInterpolator(new DecelerateInterpolator())
                    .setStartDelay((long) i * 45).setDuration(160).withEndAction(new DelayedViewAction(letter, (byte) 0)).start();
        }
        OvershootInterpolator snap = new OvershootInterpolator(2.0f);
        halo.setScaleX(1.0f);
        halo.setScaleY(1.0f);
        halo.setAlpha(0.9f);
        halo.animate().scaleX(2.2f).scaleY(2.2f).alpha(0.0f).setDuration(700).start();
        // After the 220 ms grow, ScaleEndAction receives the logo and a 2.0-tension overshoot
        // interpolator.
        logo.animate().scaleX(1.18f).scaleY(1.18f).setDuration(220).withEndAction(new ScaleEndAction(logo, snap, (byte) 5)).start();
        gate.animate().alpha(0.0f).translationY(getResources().getDisplayMetrics().density * -24.0f).setStartDelay(900).setDuration(300).withEndAction(new OverlayPermissionAction(this, (byte) 3)).start();
    }

    /**
     * A missing "fps_cap" counts as 0, which shows the off label; a positive cap such as 60 shows
     * "60 ▾". capRef is filled after the item exists because QualityAction is built first and
     * needs a way back to the item it belongs to.
     */
    public final ActionItem createFpsItem(JSONObject cfg) {
        FpsSettings st = new FpsSettings();
        st.fpsCap = cfg.optInt("fps_cap", 0);
        Ref.ObjectRef capRef = new Ref.ObjectRef();
        ActionItem entry = new ActionItem("ล็อก FPS", "ใส่เลขเอง · 0 คือปิด · มีผลรอบเริ่มถัดไป",
                st.fpsCap > 0 ? st.fpsCap + " ▾" : "ปิด ▾", Themes.accent(),
                new QualityAction(this, st, capRef));
        capRef.element = entry;
        return entry;
    }

    public final ActionItem createToggleItem(String label, String desc, String key, JSONObject cfg) {
        BooleanHolder flag = new BooleanHolder();
        // A missing key counts as on.
        flag.value = cfg.optBoolean(key, true);
        Ref.ObjectRef labelRef = new Ref.ObjectRef();
        int highlight;
        String buttonText;
        if (flag.value) {
            highlight = Themes.success();
            buttonText = "เปิด";
        } else {
            highlight = Themes.textMuted();
            buttonText = "ปิด";
        }
        ToggleListener onToggle = new ToggleListener(flag, this, key, labelRef);
        ActionItem toggle = new ActionItem(label, desc, buttonText, highlight, onToggle);
        // Filled after construction, as in createFpsItem, because ToggleListener is created
        // before the item it updates.
        labelRef.element = toggle;
        return toggle;
    }

    /**
     * Shows the label of the first choice whose value equals current, or current itself when
     * nothing matches. Example: current "10" with ("10 s","10") shows "10 s ▾"; current "7" with
     * no match shows "7 ▾".
     */
    public final ActionItem createDropdownItem(String label, String desc, String key, String current, List<Pair<String, String>> choices) {
        Ref.ObjectRef button = new Ref.ObjectRef();
        Pair<String, String> hit = null;
        for (Pair<String, String> cand : choices) {
            if (CompareUtils.areEqual(cand.second, current)) {
                hit = cand;
                break;
            }
        }
        String display = null;
        if (hit != null) {
            display = hit.first;
        }
        ActionItem item = new ActionItem(label, desc, (display != null ? display : current) + " ▾", Themes.accent(), new ItemDialogAction(this, label, choices, key, button));
        button.element = item;
        return item;
    }

    public final void showToast(String text) {
        Toast.makeText(this, text, 1).show();
    }

    public final void showMessage(String content) {
        new AlertDialog.Builder(this).setMessage(content).setPositiveButton("ตกลง", null).setOnDismissListener(new DismissListener(this)).show();
    }

    /**
     * resource appears only in the title and proc only in the message; only the confirm button
     * passes url and duration on, through NotifyClickListener, and cancel has no listener.
     */
    public final void showNotifyDialog(String resource, String url, String proc, String duration) {
        new AlertDialog.Builder(this).setTitle("ยืนยันเปลี่ยนไอดี " + resource).setMessage("จะใส่ไอดี " + proc + "\nRoblox จอนี้จะถูกปิด และไอดีเดิมในจอจะถูกแทนที่").setPositiveButton("ยืนยัน", new NotifyClickListener(this, url, duration)).setNegativeButton("ยกเลิก", null).show();
    }

    /**
     * Each item gets a row with its title, its subtitle only when non-empty, and a bold value view
     * on the right. A 1-pixel rule separates rows but never precedes the first. Each value view is
     * stored back into item.valueView and returned in item order, so callers can update the values
     * later. With no items, an empty card is still added.
     */
    public final ArrayList<TextView> createCard(ActionItem... items) {
        int idx = 0;
        LinearLayout body = createColumn();
        body.setBackground(roundedBackground(this, Themes.surface(), 16));
        ArrayList<TextView> labels = new ArrayList<>();
        for (ActionItem item : items) {
            if (idx++ > 0) {
                View rule = new View(this);
                rule.setBackgroundColor(Themes.border());
                // Height 1 is passed straight through as 1 pixel, not 1dp.
                addViewWithHeight(body, rule, 0, 1);
            }
            LinearLayout column = createColumn();
            String itemTitle = item.title;
            String itemSub = item.subtitle;
            addToLayout(this, column, createTextView(itemTitle, 15, Themes.textPrimary(), false), 0, 4);
            if (itemSub.length() > 0) {
                addToLayout(this, column, createTextView(itemSub, 12, Themes.textMuted(), false), 0, 4);
            }
            TextView highlight = createTextView(item.valueText, 14, item.valueColor, true);
            item.valueView = highlight;
            labels.add(highlight);
            LinearLayout cell = new LinearLayout(this);
            cell.setGravity(16);
            cell.setMinimumHeight(dp(56));
            cell.setPadding(dp(16), dp(9), dp(16), dp(9));
            cell.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
            cell.addView(highlight);
            cell.setOnClickListener(new ItemClickListener(item, (byte) 1));
            cell.setOnTouchListener(new PressEffectListener((byte) 1));
            addToLayout(this, body, cell, 0, 4);
        }
        // Cards go into sectionContainer when it is set, otherwise into contentLayout.
        LinearLayout slot = sectionContainer;
        if (slot == null) {
            slot = contentLayout;
            if (slot == null) {
                CompareUtils.throwUninitialized("content");
                slot = null;
            }
        }
        addToLayout(this, slot, body, 6, 4);
        return labels;
    }

    public final TextView createTextView(String text, int sp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /**
     * The top margin is converted from dp, but height is used as given, so callers pass a pixel
     * value (dp(52), 1) or -2 for wrap-content. Width always matches the parent.
     */
    public final void addViewWithHeight(LinearLayout parent, View view, int top, int height) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, height);
        lp.topMargin = dp(top);
        parent.addView(view, lp);
    }

    /**
     * Always appends to contentLayout, never to sectionContainer; numeric chooses between the two
     * input types.
     */
    public final EditText createInputField(String starter, String hint, boolean numeric) {
        EditText box = new EditText(this);
        box.setText(starter);
        box.setHint(hint);
        box.setTextSize(15.0f);
        box.setTextColor(Themes.textPrimary());
        box.setHintTextColor(Themes.textMuted());
        box.setBackground(roundedBackground(this, Themes.surface(), 12));
        box.setPadding(dp(14), dp(12), dp(14), dp(12));
        box.setSingleLine(true);
        int type = numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        box.setInputType(type);
        box.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addToLayout(this, contentLayout, box, 6, 4);
        return box;
    }

    /**
     * Appended to contentLayout as a 52dp-tall full-width button with a 14dp top margin; the
     * Function0 runs through ButtonClickListener.
     */
    public final TextView addButton(String label, int bg, int fg, Function0 action) {
        TextView button = createTextView(label, 16, fg, true);
        button.setGravity(17);
        button.setBackground(roundedBackground(this, bg, 14));
        button.setOnClickListener(new ButtonClickListener(action, (byte) 1));
        button.setOnTouchListener(new PressEffectListener((byte) 1));
        addViewWithHeight(contentLayout, button, 14, dp(52));
        return button;
    }

    /**
     * Uses the same container choice as createCard, so headers and cards land in the same parent.
     */
    public final void addSectionHeader(String text) {
        LinearLayout parent = sectionContainer;
        if (parent == null) {
            parent = contentLayout;
            if (parent == null) {
                CompareUtils.throwUninitialized("content");
                parent = null;
            }
        }
        TextView heading = createTextView(text, 12, Themes.textMuted(), true);
        heading.setLetterSpacing(0.06f);
        heading.setPadding(dp(4), 0, 0, 0);
        addToLayout(this, parent, heading, 18, 4);
    }

    /**
     * Initials come from profileName with spaces removed when it is not blank, otherwise from
     * idText. Locale.ROOT keeps upper-casing independent of the device locale. Sizes of 40 or more
     * get a 14sp label, smaller ones 12sp.
     */
    public final FrameLayout createAvatarView(String url, String profileName, String idText, int size) throws IOException {
        String base = !StringsKt.isBlank(profileName) ? StringsKt.take(profileName.replace(" ", ""), 2) : StringsKt.takeLast(idText, 2).trim();
        String display = base.toUpperCase(Locale.ROOT);
        TextView initials = createTextView(display, size >= 40 ? 14 : 12, Themes.onAccent(), true);
        initials.setGravity(17);
        initials.setBackground(createRoundRect(Themes.accent(), 11, Themes.accent()));
        ImageView pic = new ImageView(this);
        // The image starts hidden and stacked over the initials at the same size; with a blank url
        // only the initials ever show.
        pic.setVisibility(8);
        pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout wrapper = new FrameLayout(this);
        wrapper.addView(initials, new FrameLayout.LayoutParams(dp(size), dp(size)));
        wrapper.addView(pic, new FrameLayout.LayoutParams(dp(size), dp(size)));
        if (!StringsKt.isBlank(url)) {
            // The token captured here is the one current when the avatar was built; ImageLoadTask
            // receives both views and runs on workerPool.
            int snapshot = loadToken;
            ImageLoadTask task = new ImageLoadTask(this, url, snapshot, pic, initials);
            workerPool.execute(task);
        }
        return wrapper;
    }

    /**
     * radius is in dp, and the stroke is always 1dp wide.
     */
    public final GradientDrawable createRoundRect(int fill, int radius, int strokeColor) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(fill);
        g.setCornerRadius(dp(radius));
        g.setStroke(dp(1), strokeColor);
        return g;
    }

    public final LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(1);
        return column;
    }

    /**
     * The note line is added only when non-empty; the heading box becomes the intro block of the
     * option sheet.
     */
    public final void addOptionSection(String heading, String note, MenuItem... options) {
        LinearLayout box = createColumn();
        box.setPadding(dp(18), dp(4), dp(18), 0);
        box.addView(createTextView(heading, 16, Themes.textPrimary(), true));
        if (note.length() > 0) {
            TextView sub = createTextView(note, 12, Themes.textMuted(), false);
            sub.setPadding(0, dp(2), 0, 0);
            box.addView(sub);
        }
        showOptionSheet(box, Arrays.asList(options));
    }

    /**
     * Builds a rounded panel with a small handle bar, the intro, a rule, one row per MenuItem and
     * a cancel button. Selected entries use the danger colour for both icon and title. Each row's
     * listener receives the sheet and its entry, and cancel gets the sheet through
     * ItemClickListener.
     */
    public final void showOptionSheet(LinearLayout intro, List<MenuItem> menuItems) {
        Dialog sheet = new Dialog(this);
        LinearLayout panel = createColumn();
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(Themes.surface());
        panelBg.setCornerRadius(dp(20));
        panel.setBackground(panelBg);
        panel.setElevation(26.0f);
        panel.setPadding(0, dp(10), 0, dp(14));
        View handle = new View(this);
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(Themes.border());
        pill.setCornerRadius(dp(3));
        handle.setBackground(pill);
        LinearLayout.LayoutParams pillParams = new LinearLayout.LayoutParams(dp(40), dp(4));
        pillParams.gravity = 1;
        pillParams.bottomMargin = dp(8);
        panel.addView(handle, pillParams);
        panel.addView(intro, new LinearLayout.LayoutParams(-1, -2));
        View rule = new View(this);
        rule.setBackgroundColor(Themes.border());
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(-1, 1);
        ruleParams.topMargin = dp(10);
        ruleParams.bottomMargin = dp(4);
        panel.addView(rule, ruleParams);
        for (MenuItem entry : menuItems) {
            int iconTint;
            String subtitle = entry.subtitle;
            if (entry.selected) {
                iconTint = Themes.danger();
            } else {
                iconTint = Themes.accent();
            }
            // Keeps the tint's RGB with alpha 0x26 (38/255, about 15% opacity), and uses it for
            // both the chip fill and the stroke.
            int chipFill = 0x26000000 | iconTint & 0xFFFFFF;
            ImageView glyph = new ImageView(this);
            glyph.setImageResource(entry.iconRes);
            glyph.setColorFilter(iconTint);
            glyph.setBackground(createRoundRect(chipFill, 11, chipFill));
            glyph.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int chipPad = dp(9);
            glyph.setPadding(chipPad, chipPad, chipPad, chipPad);
            LinearLayout texts = createColumn();
            int labelColor;
            if (entry.selected) {
                labelColor = Themes.danger();
            } else {
                labelColor = Themes.textPrimary();
            }
            texts.addView(createTextView(entry.title, 14, labelColor, true));
            if (subtitle.length() > 0) {
                TextView hint = createTextView(subtitle, 11, Themes.textMuted(), false);
                hint.setPadding(0, dp(2), 0, 0);
                texts.addView(hint);
            }
            LinearLayout entryRow = new LinearLayout(this);
            entryRow.setOrientation(0);
            entryRow.setGravity(16);
            entryRow.setPadding(dp(14), dp(11), dp(14), dp(11));
            entryRow.addView(glyph, new LinearLayout.LayoutParams(dp(38), dp(38)));
            LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            gapParams.leftMargin = dp(13);
            entryRow.addView(texts, gapParams);
            entryRow.setOnTouchListener(new PressEffectListener((byte) 1));
            entryRow.setOnClickListener(new DialogItemClickListener(sheet, entry));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.setMargins(dp(6), 0, dp(6), 0);
            panel.addView(entryRow, rowParams);
        }
        TextView cancel = createTextView("ยกเลิก", 14, Themes.textPrimary(), true);
        cancel.setGravity(17);
        cancel.setPadding(0, dp(14), 0, dp(14));
        cancel.setBackground(createRoundRect(Color.parseColor(DefaultHolder.defaultProvider.selectedColor), 12, Themes.border()));
        cancel.setOnTouchListener(new PressEffectListener((byte) 1));
        cancel.setOnClickListener(new ItemClickListener(sheet, (byte) 0));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(-1, -2);
        cancelParams.setMargins(dp(14), dp(14), dp(14), 0);
        panel.addView(cancel, cancelParams);
        FrameLayout shell = new FrameLayout(this);
        shell.setClipChildren(false);
        shell.setClipToPadding(false);
        shell.setPadding(dp(12), dp(24), dp(12), dp(14));
        shell.addView(panel);
        // The feature request has to come before setContentView, or Dialog throws.
        sheet.requestWindowFeature(1);
        sheet.setContentView(shell);
        Window win = sheet.getWindow();
        if (win != null) {
            // A transparent window background lets the panel's rounded corners and the shell
            // padding show against what lies behind.
            win.setBackgroundDrawable(new ColorDrawable(0));
            win.setLayout(-1, -2);
            win.setGravity(80);
        }
        sheet.show();
    }

    /**
     * The cast truncates toward zero; for example, at density 2.75, dp(3) = 8.25 gives 8, and at
     * density 0.75, dp(1) gives 0.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Creates a non-cancelable dialog with the message, then queues FontLoadTask with the work,
     * the dialog and the callback on the single executor, behind any earlier task.
     */
    public final void runWithProgress(String message, Function0 work, Function1 callback) {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false).show();
        FontLoadTask task = new FontLoadTask(work, this, dialog, callback);
        backgroundExecutor.execute(task);
    }

    /**
     * Queues the work and its callback as one BackgroundTask, so tasks run in the order they are
     * submitted.
     */
    public final void runAsync(Function0 work, Function1 callback) {
        BackgroundTask task = new BackgroundTask(work, this, callback, (byte) 1);
        backgroundExecutor.execute(task);
    }

    /**
     * An index outside 0 to 3 makes tabTitles.get throw after selectedTab and loadToken have
     * already changed.
     */
    public final void selectTab(int index) {
        selectedTab = index;
        loadToken++;
        titleView.setText((CharSequence) tabTitles.get(index));
        if (contentLayout == null) {
            CompareUtils.throwUninitialized("content");
        }
        contentLayout.removeAllViews();
        // Tab 0 shows a loading line and passes the token to SettingsCallback.
        if (index == 0) {
            TextView status = createTextView("กำลังโหลด...", 14, Themes.textMuted(), false);
            addToLayout(this, contentLayout, status, 0, 6);
            int token = loadToken;
            runAsync(new NetworkTask(this, (byte) 3), new SettingsCallback(token, this, (byte) 0));
        } else if (index == 1) {
            TextView status = createTextView("กำลังโหลด...", 14, Themes.textMuted(), false);
            addToLayout(this, contentLayout, status, 0, 6);
            // loadToken is read here after the increment above, so it is the same value as the
            // token captured in the other branches.
            runAsync(new ActionRunner(this, (byte) 0), new JsonResponseHandler(loadToken, this, status, (byte) 0));
        } else if (index != 2) {
            int token = loadToken;
            runAsync(new NetworkTask(this, (byte) 0), new SettingsCallback(token, this, (byte) 3));
        } else {
            TextView status = createTextView("กำลังค้นหาโคลนและเช็คไอดี...", 14, Themes.textMuted(), false);
            addToLayout(this, contentLayout, status, 0, 6);
            // Two tasks queued back to back; because the executor has one thread, the second
            // starts only after the first finishes.
            runAsync(new ActionRunner(this, (byte) 22), new ActionHandler(this, (byte) 4));
            runAsync(new ActionRunner(this, (byte) 23), new JsonResponseHandler(loadToken, this, status, (byte) 1));
        }
        // Each tab switch starts scrolled to the top.
        scrollView.scrollTo(0, 0);
        navLayout.removeAllViews();
        int rank = 0;
        // The rail is rebuilt from scratch; only the selected index gets the rounded highlight,
        // and each item's TabClickListener carries its own index.
        for (Object tabLabel : tabTitles) {
            int i = rank++;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String label = (String) tabLabel;
            int isSelected = i == index ? 1 : 0;
            TextView navItem = createTextView(label, 14, isSelected != 0 ? Themes.accent() : Themes.textMuted(), true);
            navItem.setGravity(17);
            if (isSelected != 0) {
                GradientDrawable pill = new GradientDrawable();
                pill.setColor(Color.parseColor(DefaultHolder.defaultProvider.selectedColor));
                pill.setCornerRadius(dp(12));
                navItem.setBackground(pill);
            }
            navItem.setOnClickListener(new TabClickListener(this, i, (byte) 1));
            navItem.setOnTouchListener(new PressEffectListener((byte) 1));
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, dp(44));
            itemParams.setMargins(0, dp(3), 0, dp(3));
            navLayout.addView(navItem, itemParams);
        }
    }

    public boolean busy = false;

    public final void checkForUpdate(boolean manual) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // From API 28 the long version code is read through PackageInfoCompat; older versions
            // use the int field.
            long versionCode = Build.VERSION.SDK_INT >= 28 ? PackageInfoCompat.getLongVersionCode(packageInfo) : packageInfo.versionCode;
            UpdateCallback check = new UpdateCallback(this, versionCode);
            UpdateResultCallback onResult = new UpdateResultCallback(this, manual);
            // A manual check shows a progress dialog through runWithProgress; an automatic one
            // queues a plain BackgroundTask with mode 3.
            if (manual) {
                runWithProgress("กำลังเช็คอัปเดต...", check, onResult);
                return;
            }
            BackgroundTask task = new BackgroundTask(check, this, onResult, (byte) 3);
            backgroundExecutor.execute(task);
        } catch (Throwable thrown) {
            // Any failure, including the checked lookup exception, is rethrown unchanged without
            // being declared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        // Fails fast with a NullPointerException if state is null, before anything is written.
        state.getClass();
        state.putInt("tab", selectedTab);
        state.putInt("settingsCat", settingsCategory);
        super.onSaveInstanceState(state);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
