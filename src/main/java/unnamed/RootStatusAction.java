/*
 * The "สิทธิ์ root" row: without root it shows how to grant it; either way it asks the shell for
 * the root state again (ShellInitCallback stores it and redraws).
 */
package unnamed;

import com.garlatix.v2.MainActivity;
import com.topjohnwu.superuser.Shell;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RootStatusAction implements Function0 {
    public final MainActivity activity;
    public final String status;
    public final byte code;

    public RootStatusAction(MainActivity activity, String status, byte code) {
        this.activity = activity;
        this.status = status;
        this.code = code;
    }

    @Override
    public Object invoke() {
        if (!"ได้แล้ว".equals(status)) {
            activity.showMessage("ยังไม่ได้ root: เปิดเมนู ROOT PERMISSION ให้ RF REJOIN แล้วปิดแอปเปิดใหม่");
        }
        Shell.getShell(new ShellInitCallback(activity));
        return Unit.INSTANCE;
    }
}
