/*
 * Work of the update check: asks the core whether a version newer than versionCode exists and
 * returns its JSON reply {newer, version_code, version_name}.
 */
package unnamed;

import com.garlatix.v2.MainActivity;

import kotlin.jvm.functions.Function0;

public final class UpdateCallback implements Function0 {
    private final MainActivity activity;
    private final long versionCode;

    public UpdateCallback(MainActivity activity, long versionCode) {
        this.activity = activity;
        this.versionCode = versionCode;
    }

    @Override
    public Object invoke() {
        return CoreCall.call(activity, "check_update", versionCode);
    }
}
