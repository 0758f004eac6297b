/*
 * Turns a JSON text response into screen content on MainActivity, acting as a one-argument
 * callback whose branch is picked by the kind byte given at construction. Both branches first
 * check that the token captured when the request began still equals the activity's loadToken.
 * They then remove the view passed in from the content layout and build titles, rows, inputs and
 * buttons from the parsed fields. Kind 0 builds a game-settings screen, in either a shared-game
 * form or a per-screen pool form; every other kind builds a list of screens with their login
 * status. Any exception, including JSON parse errors, reaches the caller unchecked.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All four fields are final and set once in the constructor, so an instance always builds the same
 * screen for the same request.
 */
public final class JsonResponseHandler implements Function1 {
    /**
     * Only 0 selects the settings branch; any other value falls through to the default
     * account-list branch.
     */
    public final byte kind;
    /**
     * Holds the loadToken value from when the request was made; invoke compares it to the live
     * value before touching any view.
     */
    public final int token;
    public final MainActivity activity;
    public final TextView view;
    public JsonResponseHandler(int token, MainActivity activity, TextView view, byte kind) {
        this.kind = kind;
        this.token = token;
        this.activity = activity;
        this.view = view;
    }
    @Override
    public final Object invoke(Object response) {
        try {
            switch (kind) {
                case 0: {
                    String text = (String) response;
                    // A null response fails here with a NullPointerException, before any view is
                    // removed or added.
                    text.getClass();
                    MainActivity mainActivity = activity;
                    // The screen was replaced while the request was running; drop the response.
                    if (token != mainActivity.loadToken) {
                        return Unit.INSTANCE;
                    }
                    ViewGroup viewGroup = mainActivity.contentLayout;
                    // If throwUninitialized returns, the throw null raises a NullPointerException, so
                    // the code never continues with a null layout.
                    if (viewGroup == null) {
                        CompareUtils.throwUninitialized("content");
                        throw null;
                    }
                    // The view is removed before parsing, so malformed JSON leaves the screen
                    // without it and without any new content.
                    viewGroup.removeView(view);
                    JSONObject of = new JSONObject(text);
                    // A missing per_game key counts as false and leads to the shared-game form
                    // further down.
                    boolean perGame = of.optBoolean("per_game", false);
                    mainActivity.addSectionHeader("โหมดเลือกเกม");
                    LinearLayout linearLayout = mainActivity.contentLayout;
                    if (linearLayout == null) {
                        CompareUtils.throwUninitialized("content");
                        throw null;
                    }
                    MainActivity.addToLayout(mainActivity, linearLayout, mainActivity.createTextView("แยกเกมต่อจอ = แต่ละจอเลือกเกม/ลิงก์ VIP เองได้", 12, Themes.textMuted(), false), 6, 4);
                    // The labels and colours of the two options swap on perGame. With per_game
                    // true, the per-screen option shows the check mark in the success colour and
                    // this one shows the accent label; ActionRunner codes 6 and 11 carry the
                    // choice.
                    ActionItem sameGameItem = new ActionItem("ทุกจอเกมเดียวกัน", "ทุกจอเข้าเกมเดียวกัน (แบบเดิม)", perGame ? "เลือก" : "✓ ใช้อยู่", perGame ? Themes.accent() : Themes.success(), new ActionRunner(mainActivity, (byte) 6));
                    ActionItem perGameItem = new ActionItem("แยกเกมต่อจอ", "แต่ละจอเลือกเกม/ลิงก์ VIP เองได้", perGame ? "✓ ใช้อยู่" : "เลือก", perGame ? Themes.success() : Themes.accent(), new ActionRunner(mainActivity, (byte) 11));
                    mainActivity.createCard(sameGameItem, perGameItem);
                    if (perGame) {
                        // The token is read now and handed to SaveClickListener together with the
                        // input and the button holder.
                        int tokenLocal = mainActivity.loadToken;
                        mainActivity.addSectionHeader("คลังเกม / ลิงก์ VIP");
                        LinearLayout ll = mainActivity.contentLayout;
                        if (ll == null) {
                            CompareUtils.throwUninitialized("content");
                            throw null;
                        }
                        MainActivity.addToLayout(mainActivity, ll, mainActivity.createTextView("ใส่ Place ID, ลิงก์เกม หรือลิงก์ห้องส่วนตัว แล้วกดเพิ่ม", 12, Themes.textMuted(), false), 6, 4);
                        EditText inputView = mainActivity.createInputField("", "Place ID หรือลิงก์...", false);
                        Ref.ObjectRef buttonRef = new Ref.ObjectRef();
                        // The listener gets buttonRef before its field value is assigned, so the
                        // button becomes visible through it only after addButton returns.
                        buttonRef.element = mainActivity.addButton("เพิ่มเข้าคลัง", Themes.accent(), Themes.onAccent(), new SaveClickListener(inputView, buttonRef, mainActivity, tokenLocal));
                        JSONArray pool = of.optJSONArray("pool");
                        // A missing or empty pool shows a hint and returns early, so the pool
                        // section title is never added.
                        if (pool == null || pool.length() == 0) {
                            LinearLayout ll2 = mainActivity.contentLayout;
                            if (ll2 != null) {
                                MainActivity.addToLayout(mainActivity, ll2, mainActivity.createTextView("ยังไม่มีเกมในคลัง เพิ่มด้านบนก่อน", 13, Themes.textMuted(), false), 12, 4);
                                return Unit.INSTANCE;
                            }
                            CompareUtils.throwUninitialized("content");
                            throw null;
                        }
                        mainActivity.addSectionHeader("ในคลัง (แตะเพื่อตั้งค่า/ลบ)");
                        // Each value from the iterator is used as an index into pool.
                        // getJSONObject throws if an entry is not an object, which aborts the
                        // whole callback.
                        IntRange key = RangesKt.until(0, pool.length());
                        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(key, 10));
                        IntIterator iterator = (IntIterator) key.iterator();
                        while (iterator.hasNext()) {
                            JSONObject item = pool.getJSONObject(iterator.nextInt());
                            boolean isVip = CompareUtils.areEqual(item.optString("kind"), "link");
                            String serverMode = item.optString("mode");
                            // Only "low" and "low_same" get their own labels; any other mode,
                            // including an empty one, gets the normal-room label.
                            String modeLabel = CompareUtils.areEqual(serverMode, "low") ? "ห้องคนน้อย" : CompareUtils.areEqual(serverMode, "low_same") ? "ห้องเดียวกัน" : "ห้องปกติ";
                            // Entries with kind "link" show only the place id. Others also show
                            // the mode label, e.g. kind "game", mode "low", place_id "123" gives
                            // "เกม · ห้องคนน้อย · 123".
                            String subtitle = isVip ? "ลิงก์ VIP · " + item.optString("place_id") : "เกม · " + modeLabel + " · " + item.optString("place_id");
                            // Every pool entry opens MenuAction code 15 with its own JSON object.
                            list.add(new ActionItem(item.optString("name"), subtitle, "ตั้งค่า", Themes.accent(), new MenuAction(mainActivity, item, (byte) 15)));
                        }
                        ActionItem[] array = (ActionItem[]) list.toArray(new ActionItem[0]);
                        mainActivity.createCard(Arrays.copyOf(array, array.length));
                        return Unit.INSTANCE;
                    }
                    // Shared-game form: reads single-game fields, and server_mode defaults to
                    // "normal" when absent.
                    String placeId = of.optString("place_id");
                    String placeName = of.optString("place_name");
                    Ref.ObjectRef serverModeRef = new Ref.ObjectRef();
                    // Here serverModeRef.element holds the current server mode string; both
                    // QualityAction and refreshChoiceViews receive this holder.
                    serverModeRef.element = of.optString("server_mode", "normal");
                    String link = of.optString("link_text");
                    link.getClass();
                    // A non-empty link_text takes precedence over place id in the prefilled input
                    // and the title suffix.
                    boolean isLink = link.length() > 0;
                    mainActivity.addSectionHeader("เกม");
                    // Title precedence: a link with no place id gets the private-link label, no
                    // place id gets the not-set label, and a place id with no name gets "Place "
                    // plus the id, e.g. id 123 gives "Place 123".
                    if (isLink && placeId.length() == 0) {
                        placeName = "ลิงก์ห้องส่วนตัว";
                    } else {
                        placeId.getClass();
                        if (placeId.length() == 0) {
                            placeName = "ยังไม่ได้ตั้ง";
                        } else {
                            placeName.getClass();
                            if (placeName.length() == 0) {
                                placeName = "Place " + placeId;
                            }
                        }
                    }
                    // A suffix is added only when placeId is non-empty, checked in the order link,
                    // vip, low, low_same; "normal" adds none. Example: name "X", mode "vip", no
                    // link gives "X · VIP".
                    String title = placeName + (isLink && placeId.length() > 0 ? " · ห้องส่วนตัว" : CompareUtils.areEqual(serverModeRef.element, "vip") && placeId.length() > 0 ? " · VIP" : CompareUtils.areEqual(serverModeRef.element, "low") && placeId.length() > 0 ? " · ห้องคนน้อย" : CompareUtils.areEqual(serverModeRef.element, "low_same") && placeId.length() > 0 ? " · ห้องคนน้อย (ห้องเดียวกัน)" : "");
                    LinearLayout ll3 = mainActivity.contentLayout;
                    if (ll3 == null) {
                        CompareUtils.throwUninitialized("content");
                        throw null;
                    }
                    // The warning colour is used only when neither a place id nor a link is set.
                    MainActivity.addToLayout(mainActivity, ll3, mainActivity.createTextView(title, 17, placeId.length() == 0 && !isLink ? Themes.warning() : Themes.success(), true), 6, 4);
                    EditText inputView2 = mainActivity.createInputField(isLink ? link : placeId, "Place ID, ลิงก์เกม หรือลิงก์ห้องส่วนตัว", false);
                    mainActivity.addSectionHeader("แบบห้อง");
                    LinearLayout ll4 = mainActivity.contentLayout;
                    if (ll4 == null) {
                        CompareUtils.throwUninitialized("content");
                        throw null;
                    }
                    MainActivity.addToLayout(mainActivity, ll4, mainActivity.createTextView("ถ้าใส่ลิงก์ห้องส่วนตัว จะเข้าตามลิงก์ ไม่ใช้ค่านี้", 12, Themes.textMuted(), false), 6, 4);
                    // The list order vip, low, low_same, normal matches the QualityAction codes 0
                    // to 3 given to the four options below.
                    List serverModes = Arrays.asList(new String[]{"vip", "low", "low_same", "normal"});
                    Ref.ObjectRef choiceView = new Ref.ObjectRef();
                    choiceView.element = Collections.emptyList();
                    // choiceView.element is replaced by whatever createCard returns, and that value is
                    // shared with all four QualityAction instances.
                    choiceView.element = mainActivity.createCard(new ActionItem("ห้อง VIP ของตัวเอง", "เฉพาะเกมที่ VIP ฟรี", "", Themes.accent(), new QualityAction(serverModeRef, choiceView, serverModes, (byte) 0)), new ActionItem("ห้องคนน้อย", "แต่ละไอดีอยู่คนละห้อง", "", Themes.accent(), new QualityAction(serverModeRef, choiceView, serverModes, (byte) 1)), new ActionItem("ห้องคนน้อย (เข้าห้องเดียวกัน)", "ทุกไอดีเข้าห้องเดียวกัน ถ้าเต็มจะแยกห้องให้", "", Themes.accent(), new QualityAction(serverModeRef, choiceView, serverModes, (byte) 2)), new ActionItem("ห้องปกติ", "", "", Themes.accent(), new QualityAction(serverModeRef, choiceView, serverModes, (byte) 3)));
                    // Called once after the options exist, so the displayed selection reflects the
                    // mode read from the response.
                    MainActivity.refreshChoiceViews(choiceView, serverModes, serverModeRef);
                    mainActivity.addSectionHeader("เพดานจำนวนคน (ใช้กับห้องคนน้อย, 0 = ไม่จำกัด)");
                    // The numeric inputs are prefilled from the response, with defaults low_cap 0,
                    // check_interval 60 and confirm_n 4 when a key is absent.
                    EditText capView = mainActivity.createInputField(String.valueOf(of.optInt("low_cap", 0)), "0", true);
                    mainActivity.addSectionHeader("เช็คสถานะทุก (วินาที)");
                    EditText intervalView = mainActivity.createInputField(String.valueOf(of.optInt("check_interval", 60)), "60", true);
                    mainActivity.addSectionHeader("ยืนยันก่อนรีจอย (ครั้ง)");
                    EditText confirmView = mainActivity.createInputField(String.valueOf(of.optInt("confirm_n", 4)), "4", true);
                    Ref.ObjectRef saveButtonRef = new Ref.ObjectRef();
                    // SettingsSaveHandler receives the mode holder and all four inputs; its own
                    // button is stored in saveButtonRef.element only after creation.
                    saveButtonRef.element = mainActivity.addButton("บันทึก", Themes.accent(), Themes.onAccent(), new SettingsSaveHandler(mainActivity, saveButtonRef, serverModeRef, inputView2, intervalView, confirmView, capView));
                    return Unit.INSTANCE;
                }
                default: {
                    String text = (String) response;
                    text.getClass();
                    MainActivity mainActivity = activity;
                    // The screen was replaced while the request was running; drop the response.
                    if (token != mainActivity.loadToken) {
                        return Unit.INSTANCE;
                    }
                    ViewGroup viewGroup = mainActivity.contentLayout;
                    if (viewGroup == null) {
                        CompareUtils.throwUninitialized("content");
                        throw null;
                    }
                    viewGroup.removeView(view);
                    JSONObject of = new JSONObject(text);
                    String msg = of.optString("message");
                    msg.getClass();
                    mainActivity.addSectionHeader(msg);
                    // Unlike the optional pool lookup, getJSONArray throws JSONException when
                    // items is missing, and that exception is rethrown below.
                    JSONArray array = of.getJSONArray("items");
                    int count = array.length();
                    for (int index = 0; index < count; index++) {
                        JSONObject item = array.getJSONObject(index);
                        int idx = index + 1;
                        // Labels are 1-based: index 0 gives "1".
                        String label = String.valueOf(idx);
                        String name = item.optString("name");
                        String stateText = item.optString("status");
                        String packageName = item.optString("package");
                        String uid = item.optString("uid");
                        // Only an exact match of that status string gets the success colour; any
                        // other status, including an empty one, is shown as a warning.
                        int statusColor = CompareUtils.areEqual(stateText, "ล็อกอินอยู่") ? Themes.success() : Themes.warning();
                        ViewGroup textCol = mainActivity.createColumn();
                        name.getClass();
                        // An empty name drops the " · name" part, leaving only the prefix and the
                        // label.
                        textCol.addView(mainActivity.createTextView("จอ " + label + (name.length() == 0 ? "" : " · " + name), 14, Themes.textPrimary(), true));
                        packageName.getClass();
                        TextView packageView = mainActivity.createTextView(packageName, 11, Themes.textMuted(), false);
                        packageView.setPadding(0, mainActivity.dp(2), 0, 0);
                        textCol.addView(packageView);
                        LinearLayout row = new LinearLayout(mainActivity);
                        // 0 is LinearLayout.HORIZONTAL and 16 is Gravity.CENTER_VERTICAL, so
                        // avatar, text and status sit in one vertically centred row.
                        row.setOrientation(0);
                        row.setGravity(16);
                        row.setBackground(mainActivity.createRoundRect(Themes.surface(), 12, Themes.border()));
                        row.setPadding(mainActivity.dp(12), mainActivity.dp(10), mainActivity.dp(12), mainActivity.dp(10));
                        uid.getClass();
                        row.addView(mainActivity.createAvatarView(uid, name, "จอ " + label, 40));
                        // Zero width with weight 1 and wrap_content height lets the text column
                        // fill the space between the avatar and the status text.
                        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        textLp.leftMargin = mainActivity.dp(12);
                        row.addView(textCol, textLp);
                        stateText.getClass();
                        row.addView(mainActivity.createTextView(stateText, 12, statusColor, true));
                        row.setOnTouchListener(new PressEffectListener((byte) 1));
                        row.setOnClickListener(new AccountMenuClickListener(mainActivity, label, packageName, name, stateText, uid));
                        LinearLayout card = mainActivity.contentLayout;
                        if (card != null) {
                            MainActivity.addToLayout(mainActivity, card, row, 8, 4);
                        } else {
                            CompareUtils.throwUninitialized("content");
                            throw null;
                        }
                    }
                    // The two bulk buttons appear only when at least one item exists; the rescan
                    // button is always added.
                    if (array.length() > 0) {
                        mainActivity.addButton("วางคุกกี้หลายอัน", Themes.surface(), Themes.textPrimary(), new ActionRunner(mainActivity, (byte) 15));
                        mainActivity.addButton("ออกจากระบบทุกจอ", Themes.surface(), Themes.danger(), new ActionRunner(mainActivity, (byte) 16));
                    }
                    mainActivity.addButton("ค้นหาใหม่", Themes.surface(), Themes.textPrimary(), new ActionRunner(mainActivity, (byte) 17));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable t) {
            // sneakyThrow never returns normally; the outer throw only gives the catch block a
            // terminating statement, and t propagates unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so no cast check happens and the
        // original exception object is thrown as-is.
        throw (T) thrown;
    }
}
