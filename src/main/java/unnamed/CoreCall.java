/*
 * One call into the app's Python core as a background work: invoke returns the str() of
 * rf_core.<fn>(args...) (None gives ""). call() is the same for callers already off the UI thread.
 */
package unnamed;

import android.content.Context;

import com.chaquo.python.PyObject;

import kotlin.jvm.functions.Function0;

public final class CoreCall implements Function0 {
    public final Context context;
    public final String fn;
    public final Object[] args;

    public CoreCall(Context context, String fn, Object... args) {
        this.context = context;
        this.fn = fn;
        this.args = args;
    }

    public static String call(Context context, String fn, Object... args) {
        PyObject result = Themes.getRfCoreModule(context).callAttr(fn, args);
        return result == null ? "" : result.toString();
    }

    @Override
    public Object invoke() {
        return call(context, fn, args);
    }
}
