/*
 * Background work of the status and settings tabs: code 3 returns the setup flags JSON, code 0 the
 * settings JSON, both from the core.
 */
package unnamed;

import com.garlatix.v2.MainActivity;

import kotlin.jvm.functions.Function0;

public final class NetworkTask implements Function0 {
    public final MainActivity activity;
    public final byte code;

    public NetworkTask(MainActivity activity, byte code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public Object invoke() {
        return CoreCall.call(activity, code == 3 ? "setup_flags" : "settings");
    }
}
