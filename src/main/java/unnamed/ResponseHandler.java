/*
 * Handles a JSON server reply for MainActivity. When ok is true, it opens the notify dialog with
 * the stored source, target and label plus the reply's message; otherwise it shows the message
 * alone. The two kind branches behave the same, except that the default branch null-checks the raw
 * response before parsing. Parse errors surface unchecked.
 */
package unnamed;

import com.garlatix.v2.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler implements Function1 {
    public final byte kind;
    public final MainActivity activity;
    public final String sourceId;
    public final String targetId;
    public final String label;

    /**
     * kind is stored as given; any value other than 0 takes the default branch.
     */
    public ResponseHandler(MainActivity mainActivity, String str, String str2, String str3, byte b) {
        this.kind = b;
        this.activity = mainActivity;
        this.sourceId = str;
        this.targetId = str2;
        this.label = str3;
    }

    @Override
    public Object invoke(Object value) {
        String response = (String) value;
        try {
            switch (kind) {
                case 0:
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("ok")) {
                        String optString = jsonObject.optString("message");
                        // getClass() serves as a null check. optString yields a non-null fallback
                        // for a missing key, so an absent message does not fail here.
                        optString.getClass();
                        this.activity.showNotifyDialog(this.sourceId, this.targetId, optString, this.label);
                    } else {
                        String optString2 = jsonObject.optString("message");
                        optString2.getClass();
                        this.activity.showMessage(optString2);
                    }
                    return Unit.INSTANCE;
                default:
                    // Throws NullPointerException for a null response before the JSONObject is
                    // built; in case 0, a null goes to the JSONObject constructor instead.
                    response.getClass();
                    JSONObject jsonObject2 = new JSONObject(response);
                    if (jsonObject2.optBoolean("ok")) {
                        String optString3 = jsonObject2.optString("message");
                        optString3.getClass();
                        this.activity.showNotifyDialog(this.sourceId, this.targetId, optString3, this.label);
                    } else {
                        String optString4 = jsonObject2.optString("message");
                        optString4.getClass();
                        this.activity.showMessage(optString4);
                    }
                    return Unit.INSTANCE;
            }
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
