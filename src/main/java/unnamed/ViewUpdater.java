/*
 * Packs three UI callbacks into one Function1, chosen by kind, which each constructor fixes. Kind
 * 0 writes a count into FpsSettings and shows it on a dialog item's value view. Kind 1 parses a
 * JSON key-status reply and inserts a status card into a MainActivity layout. Kind 2 shows the
 * label of the option at index. Each constructor gives owner and holder different roles, so the
 * casts in invoke only hold when kind matches the constructor that built the instance. Every
 * branch returns Unit.INSTANCE, and JSON parse failures are rethrown unchecked.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewUpdater implements Function1 {
    /**
     * Holds the count for kind 0, the token compared against MainActivity.loadToken for kind 1,
     * and the list position for kind 2.
     */
    public final int index;
    // Selects which of the three callbacks this instance performs.
    public final byte kind;
    /**
     * Holds the FpsSettings, the MainActivity or the option List, depending on kind; holder is the
     * Ref.ObjectRef or the target LinearLayout.
     */
    public final Object owner;
    public final Object holder;

    /**
     * Builds the kind 1 callback. If loadToken no longer equals id by the time invoke runs, the
     * response is dropped.
     */
    public ViewUpdater(int id, MainActivity mainActivity, LinearLayout layout) {
        this.kind = 1;
        this.index = id;
        this.owner = mainActivity;
        this.holder = layout;
    }

    @Override
    public Object invoke(Object value) {
        // The cast runs before the switch, so a non-String value fails with ClassCastException for
        // every kind, even kinds that never read response.
        String response = (String) value;
        try {
            switch (kind) {
                case 0: {
                    FpsSettings settings = (FpsSettings) owner;
                    Ref.ObjectRef listener = (Ref.ObjectRef) holder;
                    // The count is stored before the view update, so it changes even when the item
                    // or its value view is null.
                    settings.fpsCap = index;
                    ActionItem item = (ActionItem) listener.element;
                    TextView valueView;
                    if (item != null && (valueView = item.valueView) != null) {
                        // A positive count shows as the number followed by the arrow, for example
                        // 30 ▾. Zero or a negative count shows the fixed label instead.
                        valueView.setText((index > 0 ? index + " ▾" : "ปิด ▾"));
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    MainActivity this_ = (MainActivity) owner;
                    LinearLayout content = (LinearLayout) holder;
                    // Stale responses are skipped: nothing is parsed or added unless index still
                    // equals loadToken, yet invoke still returns normally.
                    if (index == this_.loadToken) {
                        JSONObject o = new JSONObject(response);
                        String masked;
                        boolean hasKey = o.optBoolean("has");
                        if (hasKey) {
                            // Joins the masked and left fields with a middle dot and drops empty
                            // ones. For example, masked ab** with an empty left gives just ab**,
                            // and two empty fields give an empty line.
                            Iterable components = Arrays.asList(new String[]{o.optString("masked"), o.optString("left")});
                            ArrayList<String> filtered = new ArrayList<String>();
                            for (Object next : components) {
                                String component = (String) next;
                                if (component.length() > 0) {
                                    filtered.add(component);
                                }
                            }
                            masked = String.join(" · ", filtered);
                        } else {
                            masked = "ต้องใส่คีย์ก่อนถึงจะเริ่มรีจอยได้";
                        }
                        // Builds a rounded surface column holding one clickable row. The row has
                        // the status text column on the left, which takes all spare width through
                        // weight 1, and the action label on the right.
                        LinearLayout card = this_.createColumn();
                        card.setBackground(MainActivity.roundedBackground(this_, Themes.surface(), 16));
                        LinearLayout row = new LinearLayout(this_);
                        // 16 is Gravity.CENTER_VERTICAL, so the text column and the action label
                        // line up vertically in the row.
                        row.setGravity(16);
                        row.setMinimumHeight(this_.dp(56));
                        row.setPadding(this_.dp(16), this_.dp(9), this_.dp(16), this_.dp(9));
                        LinearLayout col = this_.createColumn();
                        MainActivity.addToLayout(this_, col, this_.createTextView(hasKey ? "คีย์ใช้งาน" : "ยังไม่ได้ใส่คีย์", 15, Themes.textPrimary(), false), 0, 4);
                        MainActivity.addToLayout(this_, col, this_.createTextView(masked, 12, Themes.textMuted(), false), 0, 4);
                        row.addView((View) col, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, -2, 1.0f));
                        String keyText = hasKey ? "เปลี่ยน" : "ใส่คีย์";
                        int keyColor = hasKey ? Themes.accent() : Themes.warning();
                        row.addView((View) this_.createTextView(keyText, 14, keyColor, true));
                        // Tapping anywhere on the row runs ButtonClickListener2 with mode 0,
                        // whether or not a key is present.
                        row.setOnClickListener(new ButtonClickListener2(this_, (byte) 0));
                        MainActivity.addToLayout(this_, card, (View) row, 0, 4);
                        // Finds the first direct child that is a TextView whose text equals the
                        // key heading; num stays null if nothing matches or the layout has no
                        // children.
                        Iterator iterator = RangesKt.until(0, content.getChildCount()).iterator();
                        Integer num = null;
                        while (true) {
                            IntIterator rangeIterator = (IntIterator) iterator;
                            if (!rangeIterator.hasNext()) {
                                break;
                            }
                            Object next2 = rangeIterator.next();
                            View child = content.getChildAt(((Number) next2).intValue());
                            CharSequence charSequence = null;
                            TextView textView = child instanceof TextView ? (TextView) child : null;
                            if (textView != null) {
                                charSequence = textView.getText();
                            }
                            if (CompareUtils.areEqual(charSequence, "คีย์")) {
                                num = (Integer) next2;
                                break;
                            }
                        }
                        Integer num2 = num;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                        params.topMargin = this_.dp(6);
                        // The card goes right after that heading, or at the end when no heading
                        // was found; for example, a heading at child 2 puts the card at position
                        // 3.
                        if (num2 != null) {
                            content.addView(card, num2.intValue() + 1, params);
                        } else {
                            content.addView(card, params);
                        }
                    }
                    return Unit.INSTANCE;
                }
                default:
                    Ref.ObjectRef listener2 = (Ref.ObjectRef) holder;
                    // options.get(index) throws IndexOutOfBoundsException for an index outside the
                    // list, but it is only reached when the item and its value view both exist.
                    List options = (List) owner;
                    ActionItem item2 = (ActionItem) listener2.element;
                    TextView valueView2;
                    if (item2 != null && (valueView2 = item2.valueView) != null) {
                        valueView2.setText(((Pair) options.get(index)).first + " ▾");
                    }
                    return Unit.INSTANCE;
            }
        } catch (JSONException exception) {
            // Only the kind 1 branch parses JSON, so only it can get here; the JSONException
            // escapes as-is, not wrapped.
            throw sneakyThrow(exception);
        }
    }

    public ViewUpdater(FpsSettings fpsSettings, int i, Ref.ObjectRef dialogListener) {
        this.kind = 0;
        this.owner = fpsSettings;
        this.index = i;
        this.holder = dialogListener;
    }

    public ViewUpdater(Ref.ObjectRef dialogListener, List list, int i) {
        this.kind = 2;
        this.holder = dialogListener;
        this.owner = list;
        this.index = i;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
