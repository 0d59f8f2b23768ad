package cn.uc.paysdk.framework.common.util;

import org.json.JSONObject;

/**
 * Dumps the method traces that Logs.trace stored through TraceInfo.
 */
public class TraceUtil {

    /** All stored traces as {thread: [trace, ...]}. */
    public static JSONObject dumpTrace() {
        try {
            return TraceInfo.dump();
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
