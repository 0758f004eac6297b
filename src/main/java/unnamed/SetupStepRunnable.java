/*
 * Runs one step of the key-entry screen, chosen by a state byte that each constructor fixes. State
 * 0 submits a key, 1 fills the form from a stored result, 2 plays the exit animation and 3 shows
 * the outcome of a submission. The fields are shared slots whose meaning depends on the state, so
 * each branch casts them back to the types its constructor took. State 0 produces a String or a
 * Failure. It passes that, with the same views, to a new state-3 runnable posted through
 * runOnUiThread, so the views are updated on the UI thread.
 */
package unnamed;

import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public final class SetupStepRunnable implements Runnable {

    public final MainActivity activity;

    /**
     * Selects the branch taken in run; set by whichever constructor was used and never changed.
     */
    public final byte state;
    public final View inputView;
    /**
     * Holds a String key (0), a JSONObject or Failure (1), a FrameLayout passed on to FontLoadTask
     * (2), or a String or Failure result (3).
     */
    public final Object payload;
    public final View cardView;
    public final ImageView iconView;
    public final TextView titleView;
    public final View layoutView;
    public final Object listData;

    /**
     * State 2. Parameter names do not match the fields they fill: the titleView argument goes into
     * cardView and confirmButton into layoutView.
     */
    public SetupStepRunnable(MainActivity activity, FrameLayout layout, FrameLayout parent, View titleView, View confirmButton, ImageView iconView, TextView subtitleText, ActionRunner listener) {
        this.state = (byte) 2;
        this.activity = activity;
        this.payload = layout;
        this.inputView = parent;
        this.cardView = titleView;
        this.layoutView = confirmButton;
        this.iconView = iconView;
        this.titleView = subtitleText;
        this.listData = listener;
    }

    /**
     * State 0. titleText fills the titleView field and subtitleText fills inputView, the slots
     * that state 3 reads later.
     */
    public SetupStepRunnable(MainActivity activity, String text, TextView titleText, ImageView iconView, View cardView, LinearLayout content, ArrayList actions, TextView subtitleText) {
        this.state = (byte) 0;
        this.activity = activity;
        this.payload = text;
        this.iconView = iconView;
        this.cardView = cardView;
        this.titleView = titleText;
        this.layoutView = content;
        this.listData = actions;
        this.inputView = subtitleText;
    }

    /**
     * State 1. The EditText goes into inputView, and the TextView named inputView goes into
     * titleView.
     */
    public SetupStepRunnable(Object currentUser, MainActivity activity, ImageView iconView, View cardView, LinearLayout actions, ArrayList eventLoop2, EditText layout, TextView inputView) {
        this.state = (byte) 1;
        this.payload = currentUser;
        this.activity = activity;
        this.iconView = iconView;
        this.cardView = cardView;
        this.layoutView = actions;
        this.listData = eventLoop2;
        this.inputView = layout;
        this.titleView = inputView;
    }

    /**
     * State 3, built by state 0 with its result. helper fills titleView, the control that is later
     * re-enabled or marked as verified.
     */
    public SetupStepRunnable(Serializable payload, TextView helper, MainActivity activity, ImageView iconView, View cardView, LinearLayout titleView, ArrayList eventLoop2, TextView inputView) {
        this.state = (byte) 3;
        this.payload = payload;
        this.titleView = helper;
        this.activity = activity;
        this.iconView = iconView;
        this.cardView = cardView;
        this.layoutView = titleView;
        this.listData = eventLoop2;
        this.inputView = inputView;
    }

    @Override
    public void run() {

        byte currentState = this.state;
        MainActivity activity = this.activity;
        View cardView = this.cardView;
        ImageView iconView = this.iconView;
        TextView titleView = this.titleView;
        View inputView = this.inputView;
        Object listData = this.listData;
        View layoutView = this.layoutView;
        Object payload = this.payload;

        switch (currentState) {

            case 0: {
                MainActivity mainActivity = this.activity;

                String key = (String) payload;

                LinearLayout gate = (LinearLayout) layoutView;

                ArrayList letters = (ArrayList) listData;

                TextView statusText = (TextView) inputView;

                Serializable result;

                try {
                    // Any Throwable, including one raised while getting the module, is captured as
                    // a Failure, so the outcome step always runs.
                    result = Themes.getRfCoreModule(mainActivity).callAttr("set_key", key).toString();

                } catch (Throwable throwable) {
                    result = new Failure(throwable);
                }

                // Passes the same views on, with the result in payload, so state 3 can update
                // them.
                mainActivity.runOnUiThread(new SetupStepRunnable(result, this.titleView, mainActivity, this.iconView, this.cardView, gate, letters, statusText));
                break;
            }

            case 1: {
                LinearLayout gate = (LinearLayout) layoutView;

                ArrayList letters = (ArrayList) listData;

                EditText keyInput = (EditText) inputView;

                Object resultObj = payload;

                // A Failure is handled like a missing result: the input is left empty and
                // re-enabled.
                if (resultObj instanceof Failure) {
                    resultObj = null;
                }

                JSONObject result1 = (JSONObject) resultObj;

                String storedKey = "";

                if (result1 != null) {
                    String skipFlag = "skip";

                    // When skip is true the form is bypassed and the reveal animation plays
                    // directly.
                    if (result1.optBoolean(skipFlag)) {

                        activity.playRevealAnimation(iconView, cardView, gate, letters);
                        break;

                    } else {
                        String keyField = "key";

                        String optString = result1.optString(keyField);

                        if (optString == null) {
                            optString = "";
                        }

                        storedKey = optString;
                    }
                }

                // Unlocks the input and restores the button's original label so the user can
                // submit.
                keyInput.setText(storedKey);

                keyInput.setEnabled(true);
                titleView.setEnabled(true);
                titleView.setText("เข้าใช้งาน");

                break;
            }

            case 2:
                FrameLayout layer = (FrameLayout) payload;

                FrameLayout content = (FrameLayout) inputView;

                ActionRunner runner = (ActionRunner) listData;

                int[] iconLocation = new int[2];

                int[] logoLocation = new int[2];

                iconView.getLocationInWindow(iconLocation);

                MainActivity activityRef = activity;
                View logoView = activity.logoView;

                // logoView must be set before this step; otherwise throwUninitialized is called
                // with the field's name. The same check repeats before each later read.
                if (logoView == null) {
                    CompareUtils.throwUninitialized("sideLogo");
                    throw null;
                }

                logoView.getLocationInWindow(logoLocation);

                // Each center is the window position plus half the size. Example: an icon at x 200
                // that is 100 wide is centered at 250, and a logo at x 20 that is 50 wide at 45,
                // so the icon shifts by -205 and scales to 0.5.
                float iconCenterX = (float) iconLocation[0] + (float) iconView.getWidth() / 2.0F;
                float iconCenterY = (float) iconLocation[1] + (float) iconView.getHeight() / 2.0F;

                float logoX = (float) logoLocation[0];
                View logo = activityRef.logoView;

                if (logo == null) {
                    CompareUtils.throwUninitialized("sideLogo");
                    throw null;
                }

                float logoCenterX = logoX + (float) logo.getWidth() / 2.0F;

                float logoY = (float) logoLocation[1];
                logo = activityRef.logoView;

                if (logo == null) {
                    CompareUtils.throwUninitialized("sideLogo");
                    throw null;
                }

                float logoCenterY = logoY + (float) logo.getHeight() / 2.0F;

                logo = activityRef.logoView;
                if (logo == null) {
                    CompareUtils.throwUninitialized("sideLogo");
                    throw null;
                }

                // The scale comes from the widths only and is applied to both axes, so the icon
                // keeps its aspect ratio.
                float scale = (float) logo.getWidth() / (float) iconView.getWidth();

                // An ease-in-out curve used only for the icon's move. FontLoadTask mode 1 runs
                // only once that move has ended.
                PathInterpolator interpolator = new PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F);

                // The title fades first, over 300 ms. layoutView and cardView start 150 ms later
                // and fade over 700 ms, so they finish before the 900 ms icon move ends.
                titleView.animate()
                        .alpha(0.0F)
                        .setStartDelay(0L)
                        .setDuration(300L)
                        .start();

                layoutView.animate()
                        .alpha(0.0F)
                        .setStartDelay(150L)
                        .setDuration(700L)
                        .start();

                cardView.animate()
                        .alpha(0.0F)
                        .setStartDelay(150L)
                        .setDuration(700L)
                        .start();

                // Move the icon onto the side logo and scale it to the logo's size
                iconView.animate()
                        .translationX(iconView.getTranslationX() + logoCenterX - iconCenterX)
                        .translationY(iconView.getTranslationY() + logoCenterY - iconCenterY)
                        .scaleX(scale)
                        .scaleY(scale)
                        .setInterpolator(interpolator)
                        .setStartDelay(0L)
                        .setDuration(900L)
                        .withEndAction(new FontLoadTask(activityRef, layer, content, runner, (byte) 1))
                        .start();

                break;

            default: {
                Object result2 = this.payload;

                LinearLayout gate = (LinearLayout) layoutView;

                ArrayList letters = (ArrayList) listData;

                TextView statusText = (TextView) inputView;

                Throwable throwable = null;

                // A Failure is unwrapped and turned into display text by friendlyError; a plain
                // String passes through unchanged.
                if (result2 instanceof Failure) {
                    throwable = ((Failure) result2).exception;
                    result2 = throwable;
                }

                if (throwable != null) {
                    result2 = MainActivity.friendlyError((Throwable) result2);
                }

                result2.getClass();

                String resultStr = (String) result2;

                // Success is recognised by the result's prefix alone. The button then shows the
                // verified label on a rounded success-coloured background with white text (-1 is
                // opaque white) before the reveal plays.
                if (resultStr.startsWith("ใส่คีย์สำเร็จ")) {
                    titleView.setText("✓ ยืนยันคีย์แล้ว");
                    titleView.setBackground(activity.createRoundRect(Themes.success(), 14, Themes.success()));
                    titleView.setTextColor(-1);

                    activity.playRevealAnimation(iconView, cardView, gate, letters);

                } else {
                    // Any other text, including friendly error text, goes to the status view, and
                    // the button is re-enabled for another try.
                    statusText.setText(resultStr);

                    titleView.setEnabled(true);
                    titleView.setText("เข้าใช้งาน");
                }

                break;
            }
        }
    }
}
