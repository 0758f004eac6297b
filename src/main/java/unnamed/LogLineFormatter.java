/*
 * joinToString transform for the status tab's log: index -> that log line.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;

public final class LogLineFormatter implements Function1 {
    public final JSONArray log;
    public final byte code;

    public LogLineFormatter(JSONArray log, byte code) {
        this.log = log;
        this.code = code;
    }

    @Override
    public Object invoke(Object index) {
        return log.optString(((Number) index).intValue());
    }
}
