/*
 * Renders the results of two background loads on the main activity, chosen by a kind code. Kind 0
 * takes a JSON status payload and rebuilds the whole content layout: a status card, a setup
 * checklist and screen picker while stopped, a two-column grid of per-item cards, the action
 * buttons and the recent log. It then posts itself to run again two seconds later. Any other kind
 * takes a configuration payload for the picker and starts a second async load that fills it. Both
 * kinds drop their result unless the token they hold still equals the activity's loadToken.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single class serves both callbacks so that runAsync can take one Function1 type; the
 * constructor arguments fix which branch of invoke runs and how prevJson and extra are cast.
 */
public final class StatusViewUpdater implements Function1 {
    /**
     * Kind 0 selects the status render; every other value falls to the picker branch, and the code
     * only ever creates kind 1 for that.
     */
    public final byte kind;
    /**
     * The load token current when this callback was made; any later change of activity.loadToken
     * turns this callback into a no-op.
     */
    public final int token;
    public final MainActivity activity;
    /**
     * For kind 0 this is the JSONObject of setup flags; for the picker branch it is the TextView
     * that shows loading status.
     */
    public final Object extra;
    /**
     * For kind 0 this is the status JSON string from the previous poll, or whatever the first
     * caller passed; for the picker branch it is the LinearLayout that hosts the picker.
     */
    public final Object prevJson;

    /**
     * Argument order differs from field order: prevJson comes before extra, so callers must pass
     * the container or previous JSON third and the flags or status view fourth.
     */
    public StatusViewUpdater(int token, MainActivity activity, Object prevJson, Object extra, byte kind) {
        this.kind = kind;
        this.token = token;
        this.activity = activity;
        this.prevJson = prevJson;
        this.extra = extra;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    String json = (String) this.prevJson;
                    JSONObject cfg = (JSONObject) this.extra;
                    String str = (String) obj;
                    // Calling getClass on the payload throws NullPointerException at once if the
                    // async call yielded null, before any view is touched.
                    str.getClass();
                    MainActivity mainActivity = this.activity;
                    // A stale callback, from before a newer load raised loadToken, does nothing:
                    // it neither redraws nor schedules another poll, which stops the polling loop.
                    if (this.token == mainActivity.loadToken) {
                        // Only rebuild the screen when the status payload changed
                        if (!str.equals(json)) {
                            // A payload that is not valid JSON throws JSONException here, after
                            // nothing has been removed yet, so the old screen stays.
                            final JSONObject state = new JSONObject(str);
                            ViewGroup contentGroup = mainActivity.contentLayout;
                            // contentLayout is read again before each use and checked every time;
                            // the throw null after throwUninitialized is never reached, it only
                            // ends the path for the compiler.
                            if (contentGroup == null) {
                                CompareUtils.throwUninitialized("content");
                                throw null;
                            }
                            // Everything below is appended to an empty layout, so the order of the
                            // addToLayout calls is the order on screen.
                            contentGroup.removeAllViews();
                            boolean running = state.optBoolean("running");
                            String game = state.optString("game");
                            // Unlike the opt calls, getJSONArray throws when "items" is missing or
                            // not an array, which aborts the whole render after the views were
                            // cleared.
                            JSONArray items = state.getJSONArray("items");
                            int length = items.length();
                            int inGame = 0;
                            int rejoins = 0;
                            // Counts items whose status equals the fixed in-game string and sums
                            // their "count" values; for example three items with counts 1, 0 and
                            // 4, two of them in game, give inGame 2 and rejoins 5.
                            for (int i = 0; i < length; i++) {
                                JSONObject item = items.getJSONObject(i);
                                if (CompareUtils.areEqual(item.optString("status"), "ในเกม")) {
                                    inGame++;
                                }
                                rejoins += item.optInt("count");
                            }
                            LinearLayout card = mainActivity.createColumn();
                            // The card border uses the success colour while running and the plain
                            // border colour when stopped.
                            card.setBackground(mainActivity.createRoundRect(Themes.surface(), 16, running ? Themes.success() : Themes.border()));
                            card.setPadding(mainActivity.dp(14), mainActivity.dp(14), mainActivity.dp(14), mainActivity.dp(14));
                            MainActivity.addToLayout(mainActivity, card, mainActivity.createTextView(running ? "● กำลังทำงาน" : "○ หยุดอยู่", 13, running ? Themes.success() : Themes.textMuted(), true), 0, 4);
                            MainActivity.addToLayout(mainActivity, card, mainActivity.createTextView(state.optString("message"), 17, Themes.textPrimary(), true), 0, 6);
                            if (running) {
                                String keyLeft = state.optString("key_left");
                                // A leading fixed six-character prefix is stripped so only the
                                // remaining value shows in the tile; an empty result is shown as
                                // "-".
                                String keyText = keyLeft.startsWith("เหลือ ") ? keyLeft.substring(6) : keyLeft;
                                String keyLabel = keyText.length() == 0 ? "-" : keyText;
                                // The in-game tile is green only when every item is in game, so
                                // 3/3 is good and 2/3 is a warning; with no items 0/0 also counts
                                // as good.
                                int inGameColor = inGame == length ? Themes.success() : Themes.warning();
                                StatRow[] statRows = {new StatRow(inGame + "/" + length, "อยู่ในเกม", inGameColor), new StatRow(String.valueOf(rejoins), "รีจอยรวม", Themes.textPrimary()), new StatRow(keyLabel, "คีย์", Themes.accent())};
                                Iterable stats = Arrays.asList(statRows);
                                LinearLayout statsRow = new LinearLayout(mainActivity);
                                int index = 0;
                                // index drives the left margin so only the first tile sits flush;
                                // the negative check guards against int overflow of the counter.
                                for (Object element : stats) {
                                    int next = index + 1;
                                    if (index < 0) {
                                        CollectionsKt.throwIndexOverflow();
                                        throw null;
                                    }
                                    StatRow statRow = (StatRow) element;
                                    String value = statRow.value;
                                    String label = statRow.label;
                                    int color = statRow.color.intValue();
                                    LinearLayout tile = mainActivity.createColumn();
                                    tile.setGravity(17);
                                    // The tile colour string comes from the shared default
                                    // provider; Color.parseColor throws IllegalArgumentException
                                    // if it is not a valid colour.
                                    tile.setBackground(MainActivity.roundedBackground(mainActivity, Color.parseColor(DefaultHolder.defaultProvider.tileColor), 12));
                                    tile.setPadding(mainActivity.dp(8), mainActivity.dp(10), mainActivity.dp(8), mainActivity.dp(10));
                                    TextView valueView = mainActivity.createTextView(value, 21, color, true);
                                    valueView.setGravity(17);
                                    tile.addView(valueView);
                                    TextView labelView = mainActivity.createTextView(label, 11, Themes.textMuted(), false);
                                    labelView.setGravity(17);
                                    tile.addView(labelView);
                                    // Width 0 with weight 1 and wrap-content height makes the
                                    // three tiles share the row width equally.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                    layoutParams.leftMargin = index == 0 ? 0 : mainActivity.dp(8);
                                    statsRow.addView(tile, layoutParams);
                                    index = next;
                                }
                                MainActivity.addToLayout(mainActivity, card, statsRow, 12, 4);
                                int uptime = state.optInt("uptime");
                                int freeRam = state.optInt("ram");
                                // Uptime in seconds is split into hours and minutes, e.g. 7384
                                // gives 7384 / 3600 = 2 hours and (7384 % 3600) / 60 = 3 minutes.
                                // A negative "ram" hides the free-RAM part; a missing one reads as
                                // 0 and is shown.
                                MainActivity.addToLayout(mainActivity, card, mainActivity.createTextView("เริ่ม " + state.optString("since") + " น. · รันมา " + (uptime / 3600) + " ชม. " + ((uptime % 3600) / 60) + " นาที · เช็คแล้ว " + state.optInt("checks") + " ครั้ง" + (freeRam >= 0 ? " · แรมว่าง " + freeRam + " MB" : ""), 12, Themes.textMuted(), false), 0, 6);
                                JSONObject ramEstimate = state.optJSONObject("ram_est");
                                if (ramEstimate != null) {
                                    int avg = ramEstimate.optInt("avg");
                                    int cap = ramEstimate.optInt("cap");
                                    int want = ramEstimate.optInt("want");
                                    // A cap below 1 is treated as no estimate and never warns;
                                    // otherwise the warning shows when fewer screens fit than are
                                    // wanted, e.g. cap 4 and want 6 gives the bold text in the bad
                                    // colour.
                                    boolean overCapacity = 1 <= cap && cap < want;
                                    MainActivity.addToLayout(mainActivity, card, mainActivity.createTextView(overCapacity ? "⚠ แรมต่อจอ ~" + avg + " MB · เครื่องไหวราว " + cap + " จอ แต่เปิด " + want + " จอ เสี่ยงเครื่องดับ" : "แรมต่อจอ ~" + avg + " MB · เครื่องไหวราว " + cap + " จอ", 12, overCapacity ? Themes.danger() : Themes.textMuted(), overCapacity), 0, 6);
                                }
                            }
                            // The game line is added in both states, after the running-only rows,
                            // so it is always the last line of the card.
                            MainActivity.addToLayout(mainActivity, card, mainActivity.createTextView(game.length() == 0 ? "ยังไม่ได้ตั้งเกม" : "เกม: ".concat(game), 12, Themes.textMuted(), false), 0, 6);
                            LinearLayout cardParent = mainActivity.contentLayout;
                            if (cardParent == null) {
                                CompareUtils.throwUninitialized("content");
                                throw null;
                            }
                            // The card is attached only after it is fully built, so it appears
                            // above the warning, checklist and grid added later.
                            MainActivity.addToLayout(mainActivity, cardParent, card, 0, 6);
                            // The warning about another running tool comes only from the setup
                            // flags, not from the status payload.
                            if (cfg.optBoolean("old_tool")) {
                                LinearLayout warningParent = mainActivity.contentLayout;
                                if (warningParent == null) {
                                    CompareUtils.throwUninitialized("content");
                                    throw null;
                                }
                                TextView oldToolWarning = mainActivity.createTextView("⚠ เจอตัวรีจอยเก่า (Termux) ทำงานอยู่ ปิดตัวเก่าก่อน ไม่งั้นจะแย่งกันเปิดจอ", 13, Themes.warning(), true);
                                oldToolWarning.setBackground(mainActivity.createRoundRect(Themes.surface(), 14, Themes.warning()));
                                oldToolWarning.setPadding(mainActivity.dp(14), mainActivity.dp(12), mainActivity.dp(14), mainActivity.dp(12));
                                MainActivity.addToLayout(mainActivity, warningParent, oldToolWarning, 0, 6);
                            }
                            if (!running) {
                                boolean hasRoot = cfg.optBoolean("root");
                                int clones = cfg.optInt("clones");
                                int logged = cfg.optInt("logged");
                                boolean hasGame = cfg.optBoolean("game");
                                boolean hasKey = cfg.optBoolean("key");
                                // The setup checklist appears only while stopped and only if any
                                // of root, clones, logged-in clones, game or key is missing; once
                                // all five are met it is hidden.
                                if (!hasRoot || clones <= 0 || logged <= 0 || !hasGame || !hasKey) {
                                    mainActivity.addSectionHeader("เริ่มต้นใช้งาน ทำตามลำดับ");
                                    String keyState = hasKey ? "✓ แล้ว" : "ทำ";
                                    int keyColor = hasKey ? Themes.success() : Themes.warning();
                                    String keyHint = hasKey ? "" : "แตะเพื่อไปแท็บ ตั้งค่า";
                                    // The byte passed to ActionRunner or ClickAction selects which
                                    // behaviour that object runs on tap; each step keeps its own
                                    // code.
                                    ActionRunner keyAction = new ActionRunner(mainActivity, (byte) 18);
                                    ActionItem keyStep = new ActionItem("0. ใส่คีย์", keyHint, keyState, keyColor, keyAction);
                                    String rootState = hasRoot ? "✓ แล้ว" : "ยังไม่ได้";
                                    int rootColor = hasRoot ? Themes.success() : Themes.warning();
                                    String rootHint = hasRoot ? "" : "เปิดเมนู ROOT PERMISSION ของเครื่อง เปิดสวิตช์ให้ RF REJOIN แล้วปิดแอปเปิดใหม่";
                                    ClickAction rootAction = new ClickAction((byte) 7);
                                    ActionItem rootStep = new ActionItem("1. อนุญาต root ให้แอป", rootHint, rootState, rootColor, rootAction);
                                    String cloneState = clones > 0 ? "✓ แล้ว" : "ยังไม่มี";
                                    int cloneColor = clones > 0 ? Themes.success() : Themes.warning();
                                    String cloneHint = clones > 0 ? "เจอ " + clones + " ตัว" : "สร้างโคลนด้วย App Cloner ก่อน";
                                    ClickAction cloneAction = new ClickAction((byte) 8);
                                    ActionItem cloneStep = new ActionItem("2. มี Roblox โคลนในเครื่อง", cloneHint, cloneState, cloneColor, cloneAction);
                                    // Once at least one clone is logged in, the hint shows logged
                                    // out of clones, e.g. 2 of 3.
                                    String cookieHint = logged > 0 ? "ล็อกอินแล้ว " + logged + " จาก " + clones + " ตัว" : "แตะเพื่อไปแท็บ ไอดี";
                                    int cookieColor = logged > 0 ? Themes.success() : Themes.warning();
                                    String cookieState = logged > 0 ? "✓ แล้ว" : "ทำ";
                                    ActionRunner cookieAction = new ActionRunner(mainActivity, (byte) 19);
                                    ActionItem cookieStep = new ActionItem("3. ใส่คุกกี้ให้โคลน", cookieHint, cookieState, cookieColor, cookieAction);
                                    String gameState = hasGame ? "✓ แล้ว" : "ทำ";
                                    int gameColor = hasGame ? Themes.success() : Themes.warning();
                                    String gameHint = hasGame ? "" : "แตะเพื่อไปแท็บ เกม";
                                    ActionRunner gameAction = new ActionRunner(mainActivity, (byte) 20);
                                    ActionItem gameStep = new ActionItem("4. ตั้งเกมที่จะเข้า", gameHint, gameState, gameColor, gameAction);
                                    int startColor = Themes.textMuted();
                                    ClickAction startAction = new ClickAction((byte) 9);
                                    // The final step carries no state text and always uses the
                                    // muted colour, since it only points at the start button.
                                    mainActivity.createCard(new ActionItem[]{keyStep, rootStep, cloneStep, cookieStep, gameStep, new ActionItem("5. กดเริ่มด้านล่าง", "", "", startColor, startAction)});
                                }
                                // The picker is attached empty, with a loading line, and filled
                                // later by the async chain started below.
                                LinearLayout picker = mainActivity.createColumn();
                                LinearLayout pickerParent = mainActivity.contentLayout;
                                if (pickerParent == null) {
                                    CompareUtils.throwUninitialized("content");
                                    throw null;
                                }
                                MainActivity.addToLayout(mainActivity, pickerParent, picker, 0, 4);
                                // The token is taken now so the picker callback is dropped if
                                // another load starts before its data arrives.
                                int currentToken = mainActivity.loadToken;
                                TextView pickerTitle = mainActivity.createTextView("จอที่จะเริ่ม", 12, Themes.textMuted(), true);
                                pickerTitle.setLetterSpacing(0.06f);
                                pickerTitle.setPadding(mainActivity.dp(4), 0, 0, 0);
                                MainActivity.addToLayout(mainActivity, picker, pickerTitle, 18, 4);
                                TextView pickerStatus = mainActivity.createTextView("กำลังโหลดรายชื่อจอ...", 13, Themes.textMuted(), false);
                                MainActivity.addToLayout(mainActivity, picker, pickerStatus, 6, 4);
                                // ActionRunner code 25 produces the picker data, and the kind 1
                                // callback here receives it with picker as container and
                                // pickerStatus as the status view.
                                mainActivity.runAsync(new ActionRunner(mainActivity, (byte) 25), new StatusViewUpdater(currentToken, mainActivity, picker, pickerStatus, (byte) 1));
                            }
                            if (items.length() > 0) {
                                mainActivity.addSectionHeader("จอทั้งหมด");
                                LinearLayout row = null;
                                int count = items.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    String level = item.optString("level");
                                    // Level "ok" maps to good, "bad" to bad, "wait" to warn, and
                                    // anything else, empty included, to muted.
                                    int levelColor = "ok".equals(level) ? Themes.success() : "bad".equals(level) ? Themes.danger() : "wait".equals(level) ? Themes.warning() : Themes.textMuted();
                                    String name = item.optString("name");
                                    String room = item.optString("room");
                                    // Empty room and non-positive RAM produce empty parts, which
                                    // the filter below removes before joining.
                                    int ram = item.optInt("ram", 0);
                                    int rejoinCount = item.optInt("count");
                                    boolean duplicate = item.optBoolean("dup");
                                    String detail = item.optString("detail");
                                    String[] parts = new String[3];
                                    parts[0] = "รีจอย " + rejoinCount;
                                    parts[1] = room.length() == 0 ? "" : "ห้อง ".concat(room);
                                    parts[2] = ram > 0 ? "แรม " + ram + " MB" : "";
                                    Iterable partList = Arrays.asList(parts);
                                    ArrayList arrayList = new ArrayList();
                                    for (Object part : partList) {
                                        if (((String) part).length() > 0) {
                                            arrayList.add(part);
                                        }
                                    }
                                    // Joins the non-empty parts with " · ", e.g. count 2, no room
                                    // and RAM 350 give just the rejoin and RAM parts; the rejoin
                                    // part is always present.
                                    String summary = String.join(" · ", arrayList);
                                    LinearLayout itemCard = mainActivity.createColumn();
                                    // A duplicate item gets a border in the danger colour instead of
                                    // the plain border.
                                    itemCard.setBackground(mainActivity.createRoundRect(Themes.surface(), 12, duplicate ? Themes.danger() : Themes.border()));
                                    itemCard.setPadding(mainActivity.dp(11), mainActivity.dp(11), mainActivity.dp(11), mainActivity.dp(11));
                                    LinearLayout header = new LinearLayout(mainActivity);
                                    header.setOrientation(0);
                                    header.setGravity(16);
                                    String uid = item.optString("uid");
                                    // These getClass calls fail fast with NullPointerException
                                    // should any of the strings passed to createAvatarView be
                                    // null.
                                    uid.getClass();
                                    name.getClass();
                                    String screen = item.optString("screen");
                                    screen.getClass();
                                    // The avatar is built from the uid, name and screen values at
                                    // size 34.
                                    header.addView(mainActivity.createAvatarView(uid, name, screen, 34));
                                    String screenLabel = item.optString("screen");
                                    screenLabel.getClass();
                                    TextView screenView = mainActivity.createTextView(screenLabel, 13, Themes.textPrimary(), true);
                                    screenView.setPadding(mainActivity.dp(8), 0, 0, 0);
                                    header.addView(screenView);
                                    itemCard.addView(header);
                                    // An empty name shows a placeholder in the muted colour until
                                    // a later poll supplies one.
                                    TextView nameView = mainActivity.createTextView(name.length() != 0 ? name : "กำลังดึงชื่อ…", 12, name.length() == 0 ? Themes.textMuted() : Themes.textPrimary(), false);
                                    nameView.setPadding(0, mainActivity.dp(7), 0, 0);
                                    itemCard.addView(nameView);
                                    // The duplicate flag overrides the level colour for the status
                                    // line.
                                    TextView statusView = mainActivity.createTextView("● " + item.optString("status"), 11, duplicate ? Themes.danger() : levelColor, false);
                                    statusView.setPadding(0, mainActivity.dp(3), 0, 0);
                                    itemCard.addView(statusView);
                                    TextView summaryView = mainActivity.createTextView(summary, 11, Themes.textMuted(), false);
                                    summaryView.setPadding(0, mainActivity.dp(2), 0, 0);
                                    itemCard.addView(summaryView);
                                    // For a duplicate the warning line replaces the detail line;
                                    // the detail is shown only when not duplicate and non-empty.
                                    if (duplicate) {
                                        TextView duplicateView = mainActivity.createTextView("⚠ ไอดีนี้รันอยู่อีกเครื่อง", 11, Themes.danger(), false);
                                        duplicateView.setPadding(0, mainActivity.dp(2), 0, 0);
                                        itemCard.addView(duplicateView);
                                    } else {
                                        detail.getClass();
                                        if (detail.length() > 0) {
                                            TextView detailView = mainActivity.createTextView(detail, 11, Themes.textMuted(), false);
                                            detailView.setPadding(0, mainActivity.dp(2), 0, 0);
                                            itemCard.addView(detailView);
                                        }
                                    }
                                    // Cards are laid out two per row
                                    if (i % 2 == 0) {
                                        LinearLayout newRow = new LinearLayout(mainActivity);
                                        newRow.setOrientation(0);
                                        LinearLayout rowParent = mainActivity.contentLayout;
                                        if (rowParent == null) {
                                            CompareUtils.throwUninitialized("content");
                                            throw null;
                                        }
                                        MainActivity.addToLayout(mainActivity, rowParent, newRow, 8, 4);
                                        newRow.addView(itemCard, new LinearLayout.LayoutParams(0, -2, 1.0f));
                                        row = newRow;
                                    } else {
                                        // row is always set here because the previous, even index
                                        // created it; the getClass call would throw if that ever
                                        // failed.
                                        row.getClass();
                                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                        layoutParams2.leftMargin = mainActivity.dp(8);
                                        row.addView(itemCard, layoutParams2);
                                    }
                                }
                                // Pad the last row so a single card keeps half the width
                                if (items.length() % 2 == 1 && row != null) {
                                    View filler = new View(mainActivity);
                                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                    layoutParams3.leftMargin = mainActivity.dp(8);
                                    row.addView(filler, layoutParams3);
                                }
                            }
                            // Running shows two stop buttons, each with its own ActionRunner code;
                            // stopped shows only the start button.
                            if (running) {
                                mainActivity.addButton("หยุด", Themes.danger(), -1, new ActionRunner(mainActivity, (byte) 2));
                                mainActivity.addButton("หยุด (ไม่ปิดเกม)", Themes.surface(), Themes.textPrimary(), new ActionRunner(mainActivity, (byte) 3));
                            } else {
                                mainActivity.addButton("เริ่ม", Themes.accent(), Themes.onAccent(), new ActionRunner(mainActivity, (byte) 4));
                            }
                            // The overlay button label is chosen from
                            // FloatingLogOverlay.isShowing() at the moment of rendering.
                            mainActivity.addButton(FloatingLogOverlay.isShowing() ? "ปิดหน้าต่างลอย" : "เปิดหน้าต่างลอย (สถานะ + log)", Themes.surface(), Themes.textPrimary(), new ActionRunner(mainActivity, (byte) 5));
                            // "log" is required like "items"; a missing array throws after the
                            // screen has been partly rebuilt.
                            JSONArray log = state.getJSONArray("log");
                            if (log.length() > 0) {
                                mainActivity.addSectionHeader("บันทึกล่าสุด");
                                // Newest entries first
                                String logText = CollectionsKt.joinToString(RangesKt.downTo(log.length() - 1, 0), "\n", "", "", -1, "...", new LogLineFormatter(log, (byte) 0));
                                LinearLayout logParent = mainActivity.contentLayout;
                                if (logParent == null) {
                                    CompareUtils.throwUninitialized("content");
                                    throw null;
                                }
                                MainActivity.addToLayout(mainActivity, logParent, mainActivity.createTextView(logText, 12, Themes.textMuted(), false), 6, 4);
                            }
                        }
                        // The next poll is scheduled whether or not the screen was rebuilt, as
                        // long as this callback's token is still current.
                        View postTarget = mainActivity.contentLayout;
                        if (postTarget == null) {
                            CompareUtils.throwUninitialized("content");
                            throw null;
                        }
                        // Poll the status again in two seconds
                        postTarget.postDelayed(new DelayedRefresh(this.token, mainActivity, str, cfg), 2000L);
                    }
                    // Returned in every case, including the stale-token case where nothing was
                    // done.
                    return Unit.INSTANCE;
                // Picker branch: receives a configuration payload for the screen picker built by
                // kind 0.
                default:
                    LinearLayout container = (LinearLayout) this.prevJson;
                    TextView textView = (TextView) this.extra;
                    String response = (String) obj;
                    Unit unit = Unit.INSTANCE;
                    // Throws NullPointerException for a null response before the token check.
                    response.getClass();
                    MainActivity owner = this.activity;
                    // A stale picker result is dropped, so a picker from an older render is never
                    // filled.
                    if (this.token == owner.loadToken) {
                        // Invalid JSON throws here; "pool" and "assign" come back null when
                        // absent, and "per_game" reads false.
                        JSONObject config = new JSONObject(response);
                        boolean perGame = config.optBoolean("per_game");
                        JSONArray pool = config.optJSONArray("pool");
                        JSONObject assign = config.optJSONObject("assign");
                        // Starts a second async stage with ActionRunner code 24 and passes
                        // everything needed to fill the picker to ServerListCallback, including
                        // the token for its own staleness check.
                        owner.runAsync(new ActionRunner(owner, (byte) 24), new ServerListCallback(this.token, owner, container, textView, config, perGame, pool, assign));
                    }
                    return unit;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown as is and this
        // method never returns normally.
        throw (T) thrown;
    }
}
