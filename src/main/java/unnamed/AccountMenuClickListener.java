/*
 * A clone's row on the IDs tab. A tap opens its option sheet; the sheet entries are this class again
 * as Function0 (mode 1 put an ID: ask for the cookie; mode 2 log this screen out). The cookie
 * dialog's OK checks the cookie in the core; ResponseHandler then asks to confirm with the account
 * name and NotifyClickListener writes it (package and cookie travel as its two strings).
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.garlatix.v2.MainActivity;
import com.garlatix.v2.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AccountMenuClickListener implements View.OnClickListener, Function0, DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String label;
    public final String pkg;
    public final String name;
    public final String status;
    public final String uid;
    public final byte mode;
    public EditText input;

    public AccountMenuClickListener(MainActivity activity, String label, String pkg, String name, String status, String uid) {
        this(activity, label, pkg, name, status, uid, (byte) 0);
    }

    private AccountMenuClickListener(MainActivity activity, String label, String pkg, String name, String status, String uid, byte mode) {
        this.activity = activity;
        this.label = label;
        this.pkg = pkg;
        this.name = name;
        this.status = status;
        this.uid = uid;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        activity.addOptionSection("จอ " + label + (name.length() == 0 ? "" : " · " + name), pkg + " · " + status,
                new MenuItem("ใส่ไอดี (คุกกี้)", "วางคุกกี้ .ROBLOSECURITY ของไอดีที่จะใช้จอนี้", false, R.drawable.rf_logo,
                        new AccountMenuClickListener(activity, label, pkg, name, status, uid, (byte) 1)),
                new MenuItem("ออกจากระบบจอนี้", "Roblox จอนี้จะถูกปิด และไอดีในจอจะถูกลบ", true, R.drawable.rf_logo,
                        new AccountMenuClickListener(activity, label, pkg, name, status, uid, (byte) 2)));
    }

    @Override
    public Object invoke() {
        MainActivity a = activity;
        if (mode == 1) {
            input = new EditText(a);
            input.setHint("วางคุกกี้ที่นี่");
            input.setMaxLines(4);
            new AlertDialog.Builder(a).setTitle("ใส่ไอดี จอ " + label).setView(input).setPositiveButton("ตรวจสอบ", this).setNegativeButton("ยกเลิก", null).show();
        } else {
            a.runAsync(new CoreCall(a, "logout", pkg), new ActionHandler(a, (byte) 2));
            // Queued behind the logout, so the list is read afterwards.
            a.selectTab(2);
        }
        return Unit.INSTANCE;
    }

    /** OK of the cookie dialog. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String cookie = input.getText().toString().trim();
        if (cookie.length() == 0) {
            activity.showToast("ยังไม่ได้ใส่คุกกี้");
            return;
        }
        activity.runAsync(new CoreCall(activity, "check_cookie", cookie), new ResponseHandler(activity, "จอ " + label, pkg, cookie, (byte) 0));
    }
}
