/*
 * Handles string results from MainActivity requests in one Function1, with the byte kind choosing
 * the handler. Every branch casts its argument to String and acts on the activity: it shows the
 * text, stores a remote JSON config, starts or stops KeepService and the floating log overlay,
 * refreshes tab 3, or builds a selection dialog from a JSON array. Every branch returns
 * Unit.INSTANCE. Any exception, including a checked JSONException, escapes unwrapped through
 * rethrow.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.garlatix.v2.KeepService;
import com.garlatix.v2.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionHandler implements Function1 {
    public final MainActivity activity;
    /**
     * Kinds 0 to 12 have their own branch, and any other value falls to the default branch.
     */
    public final byte kind;

    public ActionHandler(MainActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            MainActivity mainActivity = this.activity;
            switch (this.kind) {
                case 0: {
                    String message = (String) obj;
                    // getClass makes a null argument fail with a NullPointerException before any
                    // work is done.
                    message.getClass();
                    mainActivity.showMessage(message);
                    return Unit.INSTANCE;
                }
                case 1: {
                    String message = (String) obj;
                    message.getClass();
                    mainActivity.showMessage(message);
                    return Unit.INSTANCE;
                }
                case 2: {
                    String message = (String) obj;
                    message.getClass();
                    mainActivity.showMessage(message);
                    return Unit.INSTANCE;
                }
                case 3: {
                    String message = (String) obj;
                    message.getClass();
                    mainActivity.showMessage(message);
                    return Unit.INSTANCE;
                }
                case 4: {
                    String message = (String) obj;
                    message.getClass();
                    // Replaces the activity's remoteConfig with the parsed reply. Malformed JSON
                    // throws and leaves the old config in place.
                    mainActivity.remoteConfig = new JSONObject(message);
                    return Unit.INSTANCE;
                }
                case 5: {
                    String message = (String) obj;
                    message.getClass();
                    mainActivity.showMessage(message);
                    return Unit.INSTANCE;
                }
                case 6: {
                    String message = (String) obj;
                    message.getClass();
                    boolean isEmpty = message.length() == 0;
                    // An empty reply means success: start the service and the overlay
                    if (isEmpty) {
                        Intent intent = new Intent(mainActivity, KeepService.class);
                        // From API level 26, the service is started through
                        // ContextCompat.startForegroundService; older levels use a plain
                        // startService.
                        if (Build.VERSION.SDK_INT >= 26) {
                            ContextCompat.startForegroundService(mainActivity, intent);
                        } else {
                            mainActivity.startService(intent);
                        }
                        mainActivity.selectTab(0);
                        // The overlay starts only when auto mode is on and it is not already
                        // showing. Without overlay permission, OverlayPermissionAction with kind 4
                        // runs on a new thread instead.
                        if (FloatingLogOverlay.isAutoStart(mainActivity)) {
                            if (!FloatingLogOverlay.isShowing()) {
                                if (Settings.canDrawOverlays(mainActivity)) {
                                    FloatingLogOverlay.start(mainActivity, true);
                                } else {
                                    new Thread(new OverlayPermissionAction(mainActivity, (byte) 4)).start();
                                }
                            }
                        }
                    } else {
                        mainActivity.showMessage(message);
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    String message = (String) obj;
                    message.getClass();
                    mainActivity.showToast(message);
                    // Tab 3 is selected again only when it is already the current tab, so the user
                    // is not moved from another tab.
                    if (mainActivity.selectedTab == 3) {
                        mainActivity.selectTab(3);
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    String message = (String) obj;
                    message.getClass();
                    mainActivity.showMessage(message);
                    if (mainActivity.selectedTab == 3) {
                        mainActivity.selectTab(3);
                    }
                    return Unit.INSTANCE;
                }
                case 9: {
                    String message = (String) obj;
                    message.getClass();
                    if (mainActivity.selectedTab == 3) {
                        mainActivity.selectTab(3);
                    }
                    return Unit.INSTANCE;
                }
                case 10: {
                    String message = (String) obj;
                    message.getClass();
                    Intent intent = new Intent(mainActivity, KeepService.class);
                    // Stops the service and returns the user to tab 0. The message itself is only
                    // null-checked.
                    mainActivity.stopService(intent);
                    mainActivity.selectTab(0);
                    return Unit.INSTANCE;
                }
                case 11: {
                    String message = (String) obj;
                    message.getClass();
                    // Expects an array of objects with optional "logged" and "n" fields. An empty
                    // array shows a fixed not-found message and builds no dialog.
                    final JSONArray array = new JSONArray(message);
                    boolean isEmpty = array.length() == 0;
                    Unit unit = Unit.INSTANCE;
                    if (isEmpty) {
                        mainActivity.showMessage("ไม่เจอโคลน Roblox ในเครื่องนี้");
                        return unit;
                    }
                    // Builds one label per index from 0 to length - 1, sizing the list from the
                    // range with 10 as the fallback.
                    IntRange range = RangesKt.until(0, array.length());
                    ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator it = range.iterator();
                    while (true) {
                        IntIterator indexIterator = (IntIterator) it;
                        if (!indexIterator.hasNext()) {
                            break;
                        }
                        JSONObject item = array.getJSONObject(indexIterator.nextInt());
                        // Missing fields fall back to optBoolean's false and optInt's 0, so such
                        // an entry gets the second suffix and number 0.
                        String status = item.optBoolean("logged") ? "  (มีไอดีแล้ว)" : "  (ว่าง)";
                        StringBuilder sb = new StringBuilder("เริ่มที่จอ ");
                        String number = String.valueOf(item.optInt("n"));
                        sb.append(number);
                        sb.append(status);
                        labels.add(sb.toString());
                    }
                    // Items keep the array's order, and LevelDialogListener gets the same array so
                    // a chosen position maps back to its object. The cancel button has no
                    // listener.
                    new AlertDialog.Builder(mainActivity).setTitle("เลือกจอเริ่มต้น").setItems((CharSequence[]) labels.toArray(new String[0]), new LevelDialogListener(mainActivity, array)).setNegativeButton("ยกเลิก", null).show();
                    return unit;
                }
                case 12: {
                    String message = (String) obj;
                    message.getClass();
                    mainActivity.showToast("ล้างแล้ว");
                    return Unit.INSTANCE;
                }
                default: {
                    String message = (String) obj;
                    message.getClass();
                    // Only the exact reply "ok" builds the non-cancelable dialog; any other text
                    // is passed to showMessage.
                    if (message.equals("ok")) {
                        new AlertDialog.Builder(mainActivity).setMessage("กำลังติดตั้ง แอปจะปิดแล้วเปิดกลับเองในไม่กี่วินาที").setCancelable(false).show();
                    } else {
                        mainActivity.showMessage(message);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Because of erasure, the cast to T is unchecked, so the original Throwable is thrown as is.
     * The RuntimeException return type only lets callers write "throw rethrow(th)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
